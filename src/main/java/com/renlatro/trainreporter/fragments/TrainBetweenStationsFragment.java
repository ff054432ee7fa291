/*
 * Shows a form for finding trains between two stations, runs the search and lists the results, and
 * each row opens further actions for the chosen train. The search button reads the station codes
 * and train type and then picks a request path from an application setting. V1 sends one request
 * through BaseHttpRequest and handles the reply in getAsyncCallback. V2 runs on a background task
 * and makes up to five attempts. Both paths store the result list in the application object and
 * call loadList, which installs a new adapter and collapses the form through toggle. Before the
 * fragment leaves for another screen, the form inputs are saved as a bundle in the application
 * object, and onCreateView reads them back to refill the form and redisplay the stored list.
 */
package com.renlatro.trainreporter.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;
import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.entities.ErrorType;
import com.renlatro.common.interfaces.IClickHandler;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.common.webrequesthandler.BackendResponse;
import com.renlatro.common.webrequesthandler.BaseHttpRequest;
import com.renlatro.common.webrequesthandler.IAsyncCallback;
import com.renlatro.common.webrequesthandler.RequestMethod;
import com.renlatro.common.webrequesthandler.RequestParam;
import com.renlatro.common.webrequesthandler.StringRequest;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.ColorHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.adapters.MasterStationAdapter;
import com.renlatro.trainreporter.adapters.SpinnerAdapter;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.entities.TrainBetweenStationDetail;
import com.renlatro.trainreporter.htmlparsers.TrainBetweenStationsFromEnquiryParser;
import com.renlatro.trainreporter.interfaces.IBackPressButtonHandler;
import com.renlatro.trainreporter.interfaces.IOptionSelectListener;
import com.renlatro.trainreporter.interfaces.ITrainSchedule;
import com.renlatro.trainreporter.payloads.TrainBetweenStationsData;
import com.renlatro.trainreporter.responses.TrainBetweenStationResponse;
import com.renlatro.trainreporter.ui.controls.RecyclerTouchListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class TrainBetweenStationsFragment extends BaseFragment {

	AutoCompleteTextView fromStationInput;
	AutoCompleteTextView toStationInput;
	Spinner trainTypeSpinner;
	RecyclerView recyclerView;
	View contentView;
	/**
	 * The row picked by the last click or long click. The option listener reads it later, so a row
	 * must be clicked before any option runs.
	 */
	TrainBetweenStationDetail selectedDetail;

	CardView searchButton;
	CardView newSearchButton;
	LinearLayout controlsLayout;
	/**
	 * Set only when a saved search is restored during onCreateView. At that point the controls are
	 * not attached to a window, so isShown would report false and the normal branch of toggle
	 * would expand them instead of hiding them. This flag forces the first toggle to collapse the
	 * form.
	 */
	boolean pendingCollapse;

	/**
	 * Assigned only by loadList. The empty placeholder adapter set in setupRecyclerView is not
	 * kept here, and the click handlers read their rows through this field.
	 */
	TrainBetweenStationRecyclerAdapter adapter;

	void setupRecyclerView() {
		recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
		// Installs an empty adapter so the list has one before any search; loadList later replaces
		// it with an adapter over the real results.
		recyclerView.setAdapter(new TrainBetweenStationRecyclerAdapter(mActivity, new ArrayList<TrainBetweenStationDetail>()));
		recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		recyclerView.setHasFixedSize(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.f_trainbetweenstations, container, false);

		setNavigationId(0);

		setFragmentType(10);
		super.onCreate(savedInstanceState);
		rootLinearLayout = (LinearLayout) contentView.findViewById(R.id.rootLinearLayout);

		setupRecyclerView();

		fromStationInput = (AutoCompleteTextView) contentView.findViewById(R.id.etFromStation);
		toStationInput = (AutoCompleteTextView) contentView.findViewById(R.id.etToStation);
		trainTypeSpinner = (Spinner) contentView.findViewById(R.id.spinner);

		SpinnerAdapter trainTypeAdapter = new SpinnerAdapter(mActivity, R.layout.r_spinner,
				BaseApplication.getInstance().getTrainTypes());
		trainTypeAdapter.setDropDownViewResource(R.layout.spinner_row_item);
		trainTypeSpinner.setAdapter(trainTypeAdapter);
		// Preselects the spinner entry whose localized label matches the "all" train type,
		// matching by the displayed string rather than by a code.
		String allClass = FontUtils.getLocaleString(R.string.ga_tr_type_all, "ga_tr_type_all");
		trainTypeSpinner.setSelection(trainTypeAdapter.getPosition(allClass));

		MasterStationAdapter stationFromAdapter = new MasterStationAdapter(mActivity, R.layout.r_autocomplete, this);
		fromStationInput.setAdapter(stationFromAdapter);

		MasterStationAdapter stationToAdapter = new MasterStationAdapter(mActivity, R.layout.r_autocomplete, this);
		toStationInput.setAdapter(stationToAdapter);

		// Handles the three option codes this fragment offers. Each choice first saves the current
		// form as the back bundle, so returning to this screen restores the search and its
		// results.
		optionSelectListener = new IOptionSelectListener() {
			@Override
			public void onOptionSelect(int index, int option, OptionsFragment fragment) {
				fragment.dismiss();
				BaseApplication.getInstance().setTrainBetweenStationsBundle(getBackBundle());
				if (option == 2) {

					showTrainSchedule(selectedDetail.TrainNumber, new ITrainSchedule() {
						@Override
						public void onSuccess(BaseObject response) {
							showTrainDetails(selectedDetail.TrainNumber);
						}
					});
				} else if (option == 4) {
					// The status lookup text is the train number alone when the name is empty, and
					// "number-name" otherwise.
					if(TextUtils.isEmpty(selectedDetail.TrainName)){
						showTrainStatus(selectedDetail.TrainNumber);
					}else {
						showTrainStatus(selectedDetail.TrainNumber + "-" + selectedDetail.TrainName);
					}

				} else if (option == 256) {
					startActivityFromURLForFoodOrder("train_between_stations", "",selectedDetail.TrainNumber);
				}
			}
		};

		recyclerView.addOnItemTouchListener(new RecyclerTouchListener(mActivity, recyclerView, new IClickHandler() {
			@Override
			public void onItemClicked(View view, int position) {
				// Uses the position as an index into the list held by the current adapter, which
				// is the list stored in the application object.
				selectedDetail = adapter.getArrayList().get(position);
				// The mask 262 equals 256 + 4 + 2, the three option codes handled by
				// optionSelectListener.
				showOptionsDialog(position, 262);
			}

			@Override
			public void onItemLongClicked(View view, int position) {
				selectedDetail = adapter.getArrayList().get(position);
				// A long click copies "number-name" to the clipboard without opening the options
				// dialog.
				String trainNumber = selectedDetail.TrainNumber + "-" + selectedDetail.TrainName;
				sendDataToClipBoard(trainNumber, FontUtils.getLocaleString(R.string.ga_message_clip_board_train_name, "ga_message_clip_board_train_name"));
			}
			@Override
			public void onButtonAction(View view, int position) {

			}
		}));

		controlsLayout = (LinearLayout) contentView.findViewById(R.id.controls);
		searchButton = (CardView) contentView.findViewById(R.id.btnSearch);
		newSearchButton = (CardView) contentView.findViewById(R.id.btnNewSearch);
		newSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the results, and reopens the form only when it is currently hidden, so a
				// second tap does not collapse it again.
				recyclerView.setVisibility(View.GONE);
				if (!controlsLayout.isShown()) {
					toggle(controlsLayout);
				}
			}

		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				if (TextUtils.isEmpty(fromStationInput.getText().toString())
						|| TextUtils.isEmpty(toStationInput.getText().toString())) {
					showWarning(FontUtils.getLocaleString(R.string.ga_message_error_fill_all_entries,
							"ga_message_error_fill_all_entries"));
				} else {
					// Keeps the text before the first dash as the station code. For example, "ABC
					// - Some Town" splits into "ABC " and " Some Town", and trimming gives "ABC".
					// Text without a dash is used whole.
					String fromStation = fromStationInput.getText().toString().split("-")[0].trim();
					String toStation = toStationInput.getText().toString().split("-")[0].trim();
					// Converts the spinner's displayed label into the train type code that the
					// request sends.
					String trainTypeCode = BaseApplication.getInstance().getTrainTypeCode((String) trainTypeSpinner.getSelectedItem());
					TrainBetweenStationsData data = new TrainBetweenStationsData();
					data.SourceStation = fromStation;
					data.DestinationStation = toStation;
					data.Class = trainTypeCode;
					if(BaseApplication.getInstance().getApplicationSettings().isUseV2()){
						trainBetweenStationsV2(data);
					}else{
						trainBetweenStationsV1(data);
					}
				}
			}
		});

		Bundle backBundle = BaseApplication.getInstance().getTrainBetweenStationsBundle();
		// Hidden by default; toggle shows it once the form collapses.
		newSearchButton.setVisibility(View.GONE);
		if (backBundle != null) {
			fromStationInput.setText(backBundle.getString("From"));
			toStationInput.setText(backBundle.getString("To"));
			trainTypeSpinner.setSelection(trainTypeAdapter.getPosition(backBundle.getString("Class")));
			// Clears the saved bundle right after reading it, so the restore happens only once and
			// a later fresh open starts with an empty form.
			BaseApplication.getInstance().setTrainBetweenStationsBundle(null);
			pendingCollapse = true;
			loadList();
		}

		iBackPressButtonHandler = new IBackPressButtonHandler() {
			@Override
			public void handleBackButton() {
				// With fewer than two entries on the fragment stack, back press does nothing here.
				// Otherwise it pops the top entry and loads a new instance of this fragment with
				// type 10.
				if(BaseApplication.getInstance().getFragmentStack().size()<2){
					return;
				}
				BaseApplication.getInstance().getFragmentStack().pop();
				loadFragment(new TrainBetweenStationsFragment(), 10,null);
			}
		};

		sendTrack();
		setKeyBoardHideListeners(new AutoCompleteTextView[] { toStationInput, fromStationInput },
				new Spinner[] { trainTypeSpinner });
		setNativeAdd(contentView);
		return contentView;
	}

	/**
	 * Builds the V1 request in one of two ways. With server-side parsing, the whole data object is
	 * posted to the app backend. Otherwise the request posts to the enquiry URL with parameters
	 * filled by Helpers for request kind 7, and the HTML reply is parsed locally by the attached
	 * parser. Both forms report back through getAsyncCallback.
	 */
	private void trainBetweenStationsV1(TrainBetweenStationsData data) {
		BaseHttpRequest request;
		if (isParseOnServer()) {
			request = new BaseHttpRequest(mActivity, RequestParam.NONE, RequestMethod.POST,
					"http://www.trainapp.example/trainreporter/GetTrainBetweenStations", false);
			request.AddPostParam("data", data, true);
		} else {
			request = new BaseHttpRequest(mActivity, RequestParam.NONE, RequestMethod.POST, BaseApplication.getInstance()
					.getTrainReporterServerUrls().getTrainBetweenStationFromEnquiry(), false, BaseHttpRequest.STRING_REQUEST);
			request.setHtmlParser(new TrainBetweenStationsFromEnquiryParser());
			Helpers.addRequestParams(request, 7, data);

		}
		try {
			request.Execute(getAsyncCallback(false, data), true, BaseApplication.getInstance().getRequestQueue());
		} catch (Exception e) {
			// An exception thrown while queuing is only logged, and no message reaches the user.
			logException(e);
		}
	}

	private void trainBetweenStationsV2(final TrainBetweenStationsData data) {
		// A fresh cookie map for each search, so cookies from an earlier search are not sent.
		cookies = new HashMap<String, String>();
		showProgressDialog();
		// One-element arrays let the anonymous task write its results on the background thread,
		// and onCompleted reads them afterwards.
		final TrainBetweenStationResponse[] response = new TrainBetweenStationResponse[1];
		final ErrorData[] errorData = new ErrorData[1];
		TaskHelper.runLongTask(new ILongTask() {
			@Override
			public void doTask() {
				// Up to five attempts; stops early on success or on an "Invalid" reply
				for (int i = 0; i < 5; i++) {
					try {
						// Each attempt starts with a new empty response, so only the last
						// attempt's result reaches onCompleted.
						response[0] = new TrainBetweenStationResponse();
						getCookiesAndSecrets();
						// When the secrets are not valid, this attempt sends nothing and the loop
						// moves on to the next attempt.
						if (isValidSecret()) {
							Connection con = Jsoup.connect("https://enquiry.indianrail.gov.in/ntes/NTES");
							con.referrer("https://enquiry.indianrail.gov.in/ntes/NTES");
							con = getBaseConnection(con);
							con.cookies(cookies);
							con.data("action", "getTrnBwStns", "stn1", data.SourceStation, "stn2",
									data.DestinationStation, "trainType", data.Class);

							con = addSecrets(con);
							Connection.Response res = con.execute();
							String responseString = res.body();
							// A body containing "Invalid" is treated as bad input. It records a
							// specific error without the browser option and stops retrying,
							// because more attempts would get the same answer.
							if (!TextUtils.isEmpty(responseString) && responseString.contains("Invalid")) {
								response[0].ErrorMessage = "Invalid data";
								response[0].IsSuccess = false;
								errorData[0] = new ErrorData();
								errorData[0].setErrorType(ErrorType.Specific);
								errorData[0].setShowWebBrowser(false);
								errorData[0].setMessage(response[0].ErrorMessage);
								break;
							} else if (!TextUtils.isEmpty(responseString) && responseString.contains("trainRunningDataFound")) {
								Map<String, String> parameters = getPostBody(responseString);
								RequestFuture<String> future = RequestFuture.newFuture();
								StringRequest req = new StringRequest("http://tr.trainapp.example/api/v1/monitors/find-trains",
										com.android.volley.Request.Method.POST, parameters, new HashMap<String, String>(), future,
										future, null, BaseApplication.getInstance().getLogger());
								BaseApplication.getInstance().getRequestQueue().add(req);
								String responseBody = future.get(BaseApplication.getInstance()
										.getDefaultRetryPolicy().getCurrentTimeout(), TimeUnit.MILLISECONDS);
								logDebug(responseBody);
								BackendResponse backendResponse = new BackendResponse(HttpURLConnection.HTTP_OK, responseBody);
								response[0] = backendResponse.getTypedObject(TrainBetweenStationResponse.class);
								logDebug(responseBody);
								// Only a parsed successful reply ends the loop. A null or
								// unsuccessful reply falls through to the next attempt.
								if (response[0] != null && response[0].IsSuccess) {
									break;
								}
							}else{
								// Any other body counts as a generic failure that offers the
								// browser option, and the loop tries again.
								errorData[0] = new ErrorData();
								errorData[0].setErrorType(ErrorType.Generic);
								errorData[0].setShowWebBrowser(true);
							}
						}
					} catch (Exception e) {
						// Any exception, including a timeout or a failed parse, is logged and
						// recorded as a generic error. The loop then continues, so one failure
						// does not end the search.
						logDebug(e);
						logException(e);
						errorData[0] = new ErrorData();
						errorData[0].setErrorType(ErrorType.Generic);
						errorData[0].setShowWebBrowser(true);
					}
				}

			}

			@Override
			public void onCompleted() {
				dismissProgressDialog();
				// After all five attempts fail, the last recorded error is shown. errorData holds
				// whatever the most recent failing attempt stored.
				if (response[0] == null || !response[0].IsSuccess) {
					handleError(errorData[0]);
					logFailureEvent(7);
				} else {
					logSuccessEvent(7);
					int trains = response[0].Data.size();
					String msg;
					// Picks the message by count: 0 gives the "no train" text, 1 gives the "one
					// train" text, and any other count, such as 3, fills the multiple-trains
					// template with "3".
					switch (trains) {
					case 0:
						msg = FontUtils.getLocaleString(R.string.ga_message_no_train_found,
								"ga_message_no_train_found");
						break;
					case 1:
						msg = FontUtils.getLocaleString(R.string.ga_message_one_train_found,
								"ga_message_one_train_found");
						break;
					default:
						msg = String.format(
								FontUtils.getLocaleString(R.string.ga_message_multiple_trains_found,
										"ga_message_multiple_trains_found"), Integer.toString(trains));
					}
					showInfo(msg);

					// Stores the list in the application object before loadList, which reads it
					// from there. The same list also survives a return to this screen.
					BaseApplication.getInstance().setTrainBetweenStationDetailsList(response[0].Data);
					loadList();
					response[0].IsSuccess = true;
				}
			}
		});

	}

	private IAsyncCallback getAsyncCallback(final boolean isFromV2, final TrainBetweenStationsData data) {
		return new IAsyncCallback() {
			@Override
			public void onComplete(BackendResponse backendResponse) {
				// A null reply is ignored entirely, with no message and no failure event.
				if (backendResponse != null) {
					TrainBetweenStationResponse response = null;
					// The reply's shape depends on where parsing happened. With server-side
					// parsing it is deserialized into the response class.
					if (isParseOnServer()) {
						try {
							response = backendResponse.getTypedObject(TrainBetweenStationResponse.class);
						} catch (ClassNotFoundException e) {
							logException(e);
							e.printStackTrace();
						}
					} else {
						// With local parsing, the HTML parser's object is already attached and is
						// used directly. Deserialization is only the fallback when none is
						// attached.
						if (backendResponse.getTypedObject() != null) {
							response = (TrainBetweenStationResponse) backendResponse.getTypedObject();
						} else {
							try {
								response = backendResponse.getTypedObject(TrainBetweenStationResponse.class);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					}

					if (response != null && response.IsSuccess) {
						// Only this V1 path passes a successful response to the master train
						// uploader.
						startMasterTrainUploader(response);
						int trains = response.Data.size();

						String msg;
						switch (trains) {
						case 0:
							msg = FontUtils.getLocaleString(R.string.ga_message_no_train_found,
									"ga_message_no_train_found");
							break;
						case 1:
							msg = FontUtils.getLocaleString(R.string.ga_message_one_train_found,
									"ga_message_one_train_found");
							break;
						default:
							msg = String.format(
									FontUtils.getLocaleString(R.string.ga_message_multiple_trains_found,
											"ga_message_multiple_trains_found"), Integer.toString(trains));
						}
						showInfo(msg);

						logSuccessEvent(7);
						BaseApplication.getInstance().setTrainBetweenStationDetailsList(response.Data);
						loadList();
					} else {
						logFailureEvent(7);
						// A null response, after a failed deserialization, also ends here with the
						// generic error message.
						showError(Helpers.getGenericErrorMessage(response));
					}
					hideSoftKeyboard();
				}
			}

			@Override
			public void onError(ErrorData errorData) {
				logFailureEvent(7);
				handleError(errorData);
			}
		};
	}

	/**
	 * Collapses the form and shows the new-search button, or the reverse, based on whether the
	 * form is visible. The pendingCollapse branch hides the form before sliding and clears the
	 * flag, so later calls use the visibility check.
	 */
	private void toggle(LinearLayout layout) {
		if (pendingCollapse) {
			layout.setVisibility(View.GONE);
			newSearchButton.setVisibility(View.VISIBLE);
			Helpers.slideUp(mActivity, layout);
			pendingCollapse = false;
			return;
		}

		if (layout.isShown()) {
			Helpers.slideUp(mActivity, layout);
			layout.setVisibility(View.GONE);
			newSearchButton.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.VISIBLE);
			newSearchButton.setVisibility(View.GONE);
			Helpers.slideDown(mActivity, layout);
		}
	}

	/**
	 * Does nothing when no list is stored. Otherwise it wraps the stored list in a new adapter,
	 * shows the results and calls toggle, which collapses the form after a search.
	 */
	private void loadList() {
		if (BaseApplication.getInstance().getTrainBetweenStationDetailsList() != null) {
			adapter = new TrainBetweenStationRecyclerAdapter(mActivity, BaseApplication.getInstance()
					.getTrainBetweenStationDetailsList());
			recyclerView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			recyclerView.setVisibility(View.VISIBLE);
			toggle(controlsLayout);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The keys "From", "To" and "Class" are read back in onCreateView. "Class" holds the spinner's
	 * displayed label, not the type code, because the restore step selects it by label.
	 */
	private Bundle getBackBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("From", fromStationInput.getText().toString());
		bundle.putString("To", toStationInput.getText().toString());
		bundle.putString("Class", (String) trainTypeSpinner.getSelectedItem());
		return bundle;
	}

	public void showTrainDetails(String trainNumber) {
		loadTrainScheduleFragment(trainNumber);
	}

	/**
	 * Binds each TrainBetweenStationDetail to a row. It reads the colours and the departure and
	 * arrival label templates once, at construction, rather than on every bind.
	 */
	static class TrainBetweenStationRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {
		private LayoutInflater inflater;
		ArrayList<TrainBetweenStationDetail> details;
		int greenColor, redColor;
		String depLabel, arvLabel;

		public TrainBetweenStationRecyclerAdapter(Context context, ArrayList<TrainBetweenStationDetail> details) {
			this.inflater = LayoutInflater.from(context);
			this.details = details;
			greenColor = ColorHelper.getInstance().getGreen();
			redColor = ColorHelper.getInstance().getRed();
			depLabel = FontUtils.getLocaleString(R.string.ga_text_departure, "ga_text_departure");
			arvLabel = FontUtils.getLocaleString(R.string.ga_text_arrival, "ga_text_arrival");
		}

		/**
		 * Returns the list this adapter was built with, not a copy, so the click handlers see the
		 * same rows the adapter shows.
		 */
		public ArrayList<TrainBetweenStationDetail> getArrayList() {
			return details;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = inflater.inflate(R.layout.r_trainbetweenstations, parent, false);
			ViewHolder holder = new ViewHolder(itemView);
			return holder;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			TrainBetweenStationDetail detail = details.get(position);
			// Shows the train as "name (number)".
			holder.trainNumberView.setText(detail.TrainName + " (" + detail.TrainNumber + ")");
			// The localized labels are format templates that receive the time string.
			holder.depTimeView.setText(String.format(depLabel, detail.DepTime));
			holder.arrTimeView.setText(String.format(arvLabel, detail.ArrTime));
			// DaysOfRun is read as Monday at index 0 through Sunday at index 6. The value 1 means
			// the train runs that day and is shown green; any other value is shown red. The array
			// must hold at least seven entries.
			holder.mondayView.setTextColor((detail.DaysOfRun[0] == 1) ? greenColor : redColor);
			holder.tuesdayView.setTextColor((detail.DaysOfRun[1] == 1) ? greenColor : redColor);
			holder.wednesdayView.setTextColor((detail.DaysOfRun[2] == 1) ? greenColor : redColor);
			holder.thursdayView.setTextColor((detail.DaysOfRun[3] == 1) ? greenColor : redColor);
			holder.fridayView.setTextColor((detail.DaysOfRun[4] == 1) ? greenColor : redColor);
			holder.saturdayView.setTextColor((detail.DaysOfRun[5] == 1) ? greenColor : redColor);
			holder.sundayView.setTextColor((detail.DaysOfRun[6] == 1) ? greenColor : redColor);
			Helpers.recyclerAnim(holder.itemView);
		}

		@Override
		public int getItemCount() {
			return details.size();
		}

	}

	/**
	 * Looks up the row's text views once per created row, so binding only sets text and colours.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView trainNumberView, depTimeView, arrTimeView, mondayView, tuesdayView, wednesdayView, thursdayView,
				fridayView, saturdayView, sundayView;

		public ViewHolder(View view) {
			super(view);
			trainNumberView = (TextView) view.findViewById(R.id.trainNumber);
			depTimeView = (TextView) view.findViewById(R.id.depTime);
			arrTimeView = (TextView) view.findViewById(R.id.arvTime);
			mondayView = (TextView) view.findViewById(R.id.day_m);
			tuesdayView = (TextView) view.findViewById(R.id.day_t);
			wednesdayView = (TextView) view.findViewById(R.id.day_w);
			thursdayView = (TextView) view.findViewById(R.id.day_th);
			fridayView = (TextView) view.findViewById(R.id.day_f);
			saturdayView = (TextView) view.findViewById(R.id.day_s);
			sundayView = (TextView) view.findViewById(R.id.day_su);
		}
	}
}
