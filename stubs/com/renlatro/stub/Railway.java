/*
 * Stand-in for the railway side of the remote services (enquiry pages, NTES, running status, PNR, fare and
 * seat data). Loads stubs/stand-in-data.txt and computes every answer from it; used by StandInServer.
 */
package com.renlatro.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

final class Railway {
    /** Thrown for input the data set does not know; the message is what the caller shows. */
    static final class Fail extends RuntimeException {
        Fail(String m) { super(m); }
    }

    static final class Stop {
        String code; int arr, dep, day, km;
    }

    static final class Train {
        String no, name, type; boolean[] runs = new boolean[7]; List<String> classes; long added;
        List<Stop> stops = new ArrayList<>();

        int at(String code) {
            for (int i = 0; i < stops.size(); i++) if (stops.get(i).code.equalsIgnoreCase(code)) return i;
            return -1;
        }
    }

    final Map<String, String> stations = new LinkedHashMap<>();
    final Map<String, Train> trains = new LinkedHashMap<>();
    final Map<String, String[]> fares = new LinkedHashMap<>(), pnrs = new LinkedHashMap<>();
    final List<String[]> notifications = new ArrayList<>(), locales = new ArrayList<>(), keys = new ArrayList<>(),
            pages = new ArrayList<>(), meals = new ArrayList<>();
    final Map<String, JsonObject> json = new HashMap<>();
    String[] mealCard;
    final Map<String, Integer> pnrFetches = new ConcurrentHashMap<>();

    Railway(File file) throws Exception {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "S": stations.put(f[1], f[2]); break;
                case "T": {
                    Train t = new Train();
                    t.no = f[1]; t.name = f[2]; t.type = f[3];
                    for (int i = 0; i < 7; i++) t.runs[i] = f[4].charAt(i) != '-';
                    t.classes = Arrays.asList(f[5].split(","));
                    t.added = Long.parseLong(f[6]);
                    for (String s : f[7].split(";")) {
                        String[] p = s.trim().split(" ");
                        Stop st = new Stop();
                        st.code = p[0]; st.arr = min(p[1]); st.dep = min(p[2]);
                        st.day = Integer.parseInt(p[3]); st.km = Integer.parseInt(p[4]);
                        t.stops.add(st);
                    }
                    trains.put(t.no, t);
                    break;
                }
                case "F": fares.put(f[1], f); break;
                case "P": pnrs.put(f[1], f); break;
                case "N": notifications.add(f); break;
                case "L": locales.add(f); break;
                case "K": keys.add(f); break;
                case "G": pages.add(f); break;
                case "M": meals.add(f); break;
                case "C": mealCard = f; break;
                case "J": json.put(f[1], new JsonParser().parse(f[2]).getAsJsonObject()); break;
                default: break;
            }
        }
    }

    static int min(String hm) {
        return hm.equals("-") ? -1 : Integer.parseInt(hm.substring(0, 2)) * 60 + Integer.parseInt(hm.substring(3));
    }

    static String hm(long m) {
        m = ((m % 1440) + 1440) % 1440;
        return String.format(Locale.US, "%02d:%02d", m / 60, m % 60);
    }

    static LocalDateTime now() {
        String fixed = System.getProperty("stub.now"); // fixed clock for tests, e.g. 2025-01-06T08:00
        return fixed != null && !fixed.isEmpty() ? LocalDateTime.parse(fixed) : LocalDateTime.now();
    }

    static String dayCode(DayOfWeek d) {
        return d.name().substring(0, 3);
    }

    Train train(String no) {
        Train t = no == null ? null : trains.get(no.replaceAll("\\D", ""));
        if (t == null) throw new Fail("Invalid train number " + (no == null ? "" : no));
        return t;
    }

    String name(String code) {
        String n = stations.get(code == null ? "" : code.trim().toUpperCase(Locale.US));
        if (n == null) throw new Fail("Invalid station code " + code);
        return n;
    }

    boolean runsOn(Train t, LocalDate start) {
        return t.runs[start.getDayOfWeek().getValue() - 1];
    }

    /** Minutes the train is late at stop i on the run that starts on the given date (0 = right time). */
    static int delay(Train t, LocalDate start, int i) {
        if (i == 0) return 0;
        // Lateness here comes from a fixed formula of train number, day of year and stop index,
        // not from an observed delay. For example, train 12951 starting on day 6 gives
        // (90657+78+22)%50 = 7 at stop 2, which is under 10, so right time.
        int d = (Integer.parseInt(t.no) * 7 + start.getDayOfYear() * 13 + i * 11) % 50;
        return d < 10 ? 0 : d;
    }

    static LocalDateTime at(LocalDate start, Stop s, int minutes) {
        return start.atStartOfDay().plusDays(s.day - 1).plusMinutes(minutes);
    }

    /** Weekday codes on which the train is at stop i. */
    String days(Train t, int i) {
        StringBuilder b = new StringBuilder();
        for (DayOfWeek d : DayOfWeek.values())
            if (t.runs[d.minus(t.stops.get(i).day - 1).getValue() - 1]) b.append(b.length() > 0 ? "," : "").append(dayCode(d));
        return b.toString();
    }

    // ---- running status ----
    List<Map<String, Object>> stationList(String no) {
        Train t = train(no);
        List<Map<String, Object>> l = new ArrayList<>();
        l.add(map("Code", "", "Name", "Select Station", "Day", "", "ArrivalDayCount", 0));
        for (int i = 0; i < t.stops.size(); i++) {
            Stop s = t.stops.get(i);
            l.add(map("Code", s.code, "Name", stations.get(s.code), "Day", days(t, i), "ArrivalDayCount", s.day - 1));
        }
        return l;
    }

    /** Start date of the run that is at the station on today-1, today or today+1 (YS, TD, TM). */
    LocalDate startFor(String no, String station, String dateType) {
        Train t = train(no);
        int i = t.at(station);
        if (i < 0) throw new Fail("Station " + station + " is not on the route of train " + t.no);
        int shift = "YS".equalsIgnoreCase(dateType) ? -1 : "TM".equalsIgnoreCase(dateType) ? 1 : 0;
        return now().toLocalDate().plusDays(shift - (t.stops.get(i).day - 1));
    }

    List<Map<String, Object>> status(String no, String station, LocalDate start) {
        Train t = train(no);
        int i = t.at(station);
        if (i < 0) throw new Fail("Station " + station + " is not on the route of train " + t.no);
        if (!runsOn(t, start)) throw new Fail("Train " + t.no + " does not run on " + start.format(DMY));
        Stop s = t.stops.get(i);
        int late = delay(t, start, i);
        LocalDateTime n = now();
        String last = "Not started yet";
        for (int k = 0; k < t.stops.size(); k++) {
            Stop x = t.stops.get(k);
            LocalDateTime reach = at(start, x, (x.arr < 0 ? x.dep : x.arr) + delay(t, start, k));
            if (!reach.isAfter(n)) last = (k == t.stops.size() - 1 ? "Reached " : "Crossed ") + stations.get(x.code)
                    + " at " + reach.format(TIME);
        }
        List<Map<String, Object>> l = new ArrayList<>();
        l.add(kv("Train", t.no + " " + t.name));
        l.add(kv("Station", stations.get(s.code) + " (" + s.code + ")"));
        l.add(kv("Start Date", start.format(DMY)));
        if (s.arr >= 0) {
            l.add(kv("Scheduled Arrival", at(start, s, s.arr).format(TIME)));
            l.add(kv("Expected Arrival", at(start, s, s.arr + late).format(TIME)));
        }
        if (s.dep >= 0) {
            l.add(kv("Scheduled Departure", at(start, s, s.dep).format(TIME)));
            l.add(kv("Expected Departure", at(start, s, s.dep + late).format(TIME)));
        }
        l.add(kv("Delay", late == 0 ? "No Delay" : "Delayed by " + late + " min"));
        l.add(kv("Platform", String.valueOf(platform(t, i))));
        l.add(kv("Last Location", last));
        return l;
    }

    static int platform(Train t, int i) {
        // Platforms are computed rather than announced. Train 12951 at stop 2 gives 12953%6+1 = 6.
        return (Integer.parseInt(t.no) + i) % 6 + 1;
    }

    // ---- live station ----
    List<Map<String, Object>> live(String from, String to, int hours) {
        String fromName = name(from);
        if (to != null && !to.trim().isEmpty()) name(to);
        LocalDateTime n = now(), until = n.plusHours(hours <= 0 ? 2 : hours);
        List<Map<String, Object>> l = new ArrayList<>();
        for (Train t : trains.values()) {
            int i = t.at(from);
            if (i < 0 || (to != null && !to.trim().isEmpty() && t.at(to) <= i)) continue;
            Stop s = t.stops.get(i);
            for (int back = -1; back <= 3; back++) {
                LocalDate start = n.toLocalDate().minusDays(back);
                if (!runsOn(t, start)) continue;
                int late = delay(t, start, i);
                LocalDateTime due = at(start, s, (s.dep >= 0 ? s.dep : s.arr) + late);
                if (due.isBefore(n) || due.isAfter(until)) continue;
                String sta = s.arr < 0 ? "SRC" : hm(s.arr), std = s.dep < 0 ? "DSTN" : hm(s.dep);
                String eta = s.arr < 0 ? "SRC" : hm(s.arr + late), etd = s.dep < 0 ? "DSTN" : hm(s.dep + late);
                String dl = late == 0 ? "RT" : late + " min";
                l.add(map("TrainNumber", t.no, "TrainName", t.name, "From", t.stops.get(0).code,
                        "To", t.stops.get(t.stops.size() - 1).code, "PlatForm", String.valueOf(platform(t, i)),
                        "STA", sta, "STD", std, "ETA", eta, "ETD", etd,
                        "ArrivalDelay", s.arr < 0 ? "RT" : dl, "DepartureDelay", s.dep < 0 ? "RT" : dl,
                        "IsArrivalDelay", s.arr >= 0 && late > 0, "IsDepartureDelay", s.dep >= 0 && late > 0,
                        "IsETADelayed", !sta.equals(eta), "IsETDDelayed", !std.equals(etd)));
            }
        }
        if (l.isEmpty()) throw new Fail("No trains due at " + fromName + " in the next " + hours + " hours");
        return l;
    }

    // ---- trains between stations ----
    List<Map<String, Object>> between(String src, String dst, String cls) {
        String a = name(src), b = name(dst);
        List<Map<String, Object>> l = new ArrayList<>();
        for (Train t : trains.values()) {
            int i = t.at(src), j = t.at(dst);
            if (i < 0 || j <= i) continue;
            if (cls != null && !cls.isEmpty() && !cls.equalsIgnoreCase("ALL") && !t.type.equalsIgnoreCase(cls.trim()))
                continue;
            Stop s = t.stops.get(i), e = t.stops.get(j);
            int[] run = new int[7];
            for (DayOfWeek d : DayOfWeek.values())
                run[d.getValue() - 1] = t.runs[d.minus(s.day - 1).getValue() - 1] ? 1 : 0;
            int travel = (e.day - s.day) * 1440 + e.arr - s.dep;
            l.add(map("TrainNumber", t.no, "TrainName", t.name, "DaysOfRun", run, "Origin", s.code, "Destination", e.code,
                    "DepTime", hm(s.dep), "ArrTime", hm(e.arr), "TravelTime", String.format(Locale.US, "%02d:%02d", travel / 60, travel % 60)));
        }
        if (l.isEmpty()) throw new Fail("No direct trains found between " + a + " and " + b);
        return l;
    }

    // ---- schedule ----
    Map<String, Object> schedule(String no) {
        Train t = train(no);
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (int i = 0; i < t.stops.size(); i++) {
            Stop s = t.stops.get(i);
            nodes.add(map("Type", i == 0 ? 1 : i == t.stops.size() - 1 ? 2 : 0, "StnName", stations.get(s.code), "StnCode", s.code,
                    "Day", String.valueOf(s.day), "ArrivalTime", s.arr < 0 ? "SRC" : hm(s.arr), "DepTime", s.dep < 0 ? "DSTN" : hm(s.dep),
                    "HaltTime", s.arr < 0 || s.dep < 0 ? "--" : (s.dep - s.arr + 1440) % 1440 + " min", "RouteNo", "1",
                    "Distance", String.valueOf(s.km)));
        }
        return map("TrainNo", t.no, "TrainName", t.name, "RunsOn", runsOn(t), "RunsFromSource", stations.get(t.stops.get(0).code),
                "RunsTo", stations.get(t.stops.get(t.stops.size() - 1).code), "Nodes", nodes);
    }

    static String runsOn(Train t) {
        StringBuilder b = new StringBuilder();
        for (DayOfWeek d : DayOfWeek.values()) if (t.runs[d.getValue() - 1]) b.append(b.length() > 0 ? ", " : "").append(dayCode(d));
        return b.length() == 27 ? "DAILY" : b.toString();
    }

    // ---- fare and seats (the site's JSON API shapes) ----
    Map<String, Object> fare(String no, String from, String to, String cls, String quota) {
        try {
            Train t = train(no);
            int[] r = leg(t, from, to);
            String[] f = klass(t, cls);
            int km = t.stops.get(r[1]).km - t.stops.get(r[0]).km;
            long base = Math.max(Long.parseLong(f[3]), Math.round(km * Double.parseDouble(f[2])));
            long res = Long.parseLong(f[4]), sf = Long.parseLong(f[5]);
            long cat = t.type.equals("RAJ") || t.type.equals("SHT") ? Long.parseLong(f[6]) : 0;
            long tq = "TQ".equalsIgnoreCase(quota) ? Math.min(500, Math.max(100, Math.round(base * 0.3))) : 0;
            long gst = Math.round((base + res + sf + tq + cat) * Double.parseDouble(f[7]) / 100);
            return map("errorMessage", null, "trainNumber", t.no, "trainName", t.name, "distance", String.valueOf(km),
                    "baseFare", "" + base, "reservationCharge", "" + res, "superfastCharge", "" + sf, "fuelAmount", "0",
                    "tatkalFare", "" + tq, "goodsServiceTax", "" + gst, "otherCharge", "0", "cateringCharge", "" + cat,
                    "dynamicFare", "0", "totalFare", "" + (base + res + sf + tq + cat + gst));
        } catch (Fail e) {
            return map("errorMessage", e.getMessage());
        }
    }

    Map<String, Object> seats(String no, String from, String to, String cls, String quota, LocalDate date) {
        try {
            Train t = train(no);
            int[] r = leg(t, from, to);
            String[] f = klass(t, cls);
            if (date == null) throw new Fail("Invalid journey date");
            LocalDate today = now().toLocalDate();
            if (date.isBefore(today) || date.isAfter(today.plusDays(120)))
                throw new Fail("Journey date is outside the advance reservation period");
            String q = quota == null || quota.isEmpty() ? "GN" : quota.toUpperCase(Locale.US);
            int cap = Integer.parseInt(f[8].split(",")["TQ".equals(q) ? 1 : "LD".equals(q) ? 2 : 0]);
            List<Map<String, Object>> days = new ArrayList<>();
            for (int k = 0; k < 6; k++) {
                LocalDate d = date.plusDays(k);
                String st;
                if (!runsOn(t, d.minusDays(t.stops.get(r[0]).day - 1))) st = "TRAIN DOES NOT RUN";
                else {
                    long ahead = d.toEpochDay() - today.toEpochDay();
                    // Free seats shrink as the date nears rather than following bookings. At 50
                    // days ahead with a quota of 100, max(10,20) removes 20, leaving 80 minus
                    // (train number + day of year)%5.
                    int free = cap - (int) (cap * Math.max(10, 120 - 2 * ahead) / 100) - (Integer.parseInt(t.no) + d.getDayOfYear()) % 5;
                    st = free > 0 ? String.format(Locale.US, "AVAILABLE-%04d", free) : q + "WL" + (1 - free) + "/WL" + (1 - free);
                }
                days.add(map("availablityDate", d.getDayOfMonth() + "-" + d.getMonthValue() + "-" + d.getYear(), "availablityStatus", st));
            }
            return map("errorMessage", null, "trainNumber", t.no, "trainName", t.name, "avlDayList", days);
        } catch (Fail e) {
            return map("errorMessage", e.getMessage());
        }
    }

    int[] leg(Train t, String from, String to) {
        int i = t.at(from == null ? "" : from.trim()), j = t.at(to == null ? "" : to.trim());
        if (i < 0 || j <= i) throw new Fail("Station not on the route of train " + t.no);
        return new int[]{i, j};
    }

    String[] klass(Train t, String cls) {
        String c = cls == null ? "" : cls.trim().toUpperCase(Locale.US);
        if (!t.classes.contains(c) || !fares.containsKey(c)) throw new Fail("Class does not exist for train " + t.no);
        return fares.get(c);
    }

    // ---- PNR ----
    /** The PNR's record and its passengers' current stage; each call is one fetch (stages advance per fetch). */
    Object[] pnr(String number) {
        String n = number == null ? "" : number.replaceAll("\\D", "");
        if (n.length() != 10) throw new Fail("Invalid PNR number");
        String[] p = pnrs.get(n);
        if (p == null) throw new Fail("FLUSHED PNR / PNR NOT YET GENERATED");
        // Each fetch moves every passenger one stage along their ">"-separated stages, stopping at
        // the last one. So repeated enquiries on the same PNR show the status moving on without
        // any booking change.
        int fetch = pnrFetches.merge(n, 1, Integer::sum) - 1;
        return new Object[]{p, fetch};
    }

    /** Passenger i: {booking status, coach, berth, current status, coach, berth}. */
    static String[][] passengers(String[] p, int fetch) {
        String[] ps = p[11].split(";");
        String[][] out = new String[ps.length][];
        for (int i = 0; i < ps.length; i++) {
            String[] stages = ps[i].split(">");
            String[] b = stages[0].trim().split(" "), c = stages[Math.min(fetch, stages.length - 1)].trim().split(" ");
            out[i] = new String[]{b[0], b[1], b[2], c[0], c[1], c[2]};
        }
        return out;
    }

    LocalDate journey(String[] p) {
        return now().toLocalDate().plusDays(Integer.parseInt(p[3]));
    }

    Map<String, Object> pnrApi(String number) {
        try {
            Object[] o = pnr(number);
            String[] p = (String[]) o[0];
            Train t = train(p[2]);
            List<Map<String, Object>> pl = new ArrayList<>();
            String[][] ps = passengers(p, (Integer) o[1]);
            for (int i = 0; i < ps.length; i++)
                pl.add(map("passengerSerialNumber", i + 1, "bookingStatus", ps[i][0], "bookingCoachId", ps[i][1].replace("-", ""),
                        "bookingBerthNo", Integer.parseInt(ps[i][2]), "currentStatus", ps[i][3],
                        "currentCoachId", ps[i][4].replace("-", ""), "currentBerthNo", Integer.parseInt(ps[i][5])));
            return map("errorMessage", null, "pnrNumber", p[1], "trainNumber", t.no, "trainName", t.name,
                    "dateOfJourney", journey(p).atStartOfDay().format(API_DATE), "boardingPoint", p[6], "reservationUpto", p[7],
                    "sourceStation", p[4], "destinationStation", p[5], "journeyClass", p[8], "quota", p[9],
                    "chartStatus", p[10].equals("1") ? "Chart Prepared" : "Chart Not Prepared", "passengerList", pl);
        } catch (Fail e) {
            return map("errorMessage", e.getMessage());
        }
    }

    /** The app's own PNRStatusData shape (auto-notify, e-mail, PNR enquiry page; the page's statuses as it writes them). */
    Map<String, Object> pnrData(String number, boolean page) {
        Object[] o = pnr(number);
        String[] p = (String[]) o[0];
        Train t = train(p[2]);
        List<Map<String, Object>> pl = new ArrayList<>();
        String[][] ps = passengers(p, (Integer) o[1]);
        for (int i = 0; i < ps.length; i++)
            pl.add(map("Name", "Passenger " + (i + 1), "BookingStatus", page ? seat(ps[i], 0) + "," + p[9] : status(ps[i], 0) + "/" + p[9],
                    "CurrentStatus", page ? seat(ps[i], 3) : status(ps[i], 3)));
        return map("PNRNumber", p[1], "TrainNumber", t.no, "TrainName", t.name, "BoardingPoint", p[6], "Class", p[8],
                "ReservedUpTo", p[7], "From", p[4], "To", p[5], "BoardingDate", journey(p).format(DMY),
                "IsChartPrepared", p[10].equals("1"), "IsSmsSynced", false, "Passengers", pl);
    }

    static String status(String[] s, int o) {
        return s[o] + (s[o + 1].equals("-") ? "" : "/" + s[o + 1]) + (s[o + 2].equals("0") ? "" : "/" + s[o + 2]);
    }

    /** The enquiry page's shape: "coach,berth" for a seat, else "status number" (e.g. "B2,23", "RLWL 2"). */
    static String seat(String[] s, int o) {
        return s[o + 1].equals("-") ? s[o] + " " + s[o + 2] : s[o + 1] + "," + s[o + 2];
    }

    // ---- master trains ----
    List<Map<String, Object>> masterTrains(long after, List<String[]> uploaded) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Train t : trains.values())
            if (t.added > after) l.add(map("Number", t.no, "Name", t.name, "From", stations.get(t.stops.get(0).code),
                    "To", stations.get(t.stops.get(t.stops.size() - 1).code)));
        for (String[] u : uploaded)
            if (Long.parseLong(u[4]) > after) l.add(map("Number", u[0], "Name", u[1], "From", u[2], "To", u[3]));
        return l;
    }

    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy"),
            TIME = DateTimeFormatter.ofPattern("dd-MMM HH:mm", Locale.US),
            API_DATE = DateTimeFormatter.ofPattern("MMM d, yyyy h:mm:ss a", Locale.US);

    static Map<String, Object> kv(String k, String v) {
        return map("Key", k, "Value", v);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
}
