/*
 * Payload carrying one PNR status record with a notify email and send flag.
 */
package com.renlatro.trainreporter.payloads;

import com.renlatro.trainreporter.entities.PNRStatusData;

public class SendEmailPayLoad extends BasePayload {

    public PNRStatusData PnrDetail;
    public String NotifyEmail;
    public boolean IsSendEmail;
}
