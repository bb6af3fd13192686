/*
 * Helpers for phone-number verification: checking an incoming caller number against known numbers
 * by two digits of a fixed-length tail, probing internet reachability with a retried TCP connect,
 * labelling the active network, mapping a timezone ID to a two-letter country code, computing a
 * Base64 HMAC-SHA256, and filling VerificationRequest.DeviceDetails from build, telephony,
 * subscription and SIM data. The probe, the network label and the device builder read the shared
 * VerificationState singleton (its timeout or its application context), so that state has to be
 * set first. collectDeviceInfo reaches getNetworkType through getActiveNetworkType, and
 * TimingValues keeps three timestamps shared by all its instances.
 */
package com.belnonor.verification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.belnonor.verification.utils.SimDetails;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    /**
     * The setters are instance methods but write static fields, so every TimingValues instance
     * shares one set of three values and the latest call wins. The values are times in
     * milliseconds: when a verification starts, when a ringing call matches, and when it is ended.
     */
    public static class TimingValues {
        /**
         * Package-private, so classes in this package can read them as
         * TimingValues.verificationStartTime and so on without an instance; each is 0 until its
         * setter runs.
         */
        static long verificationStartTime, callMatchedTime, callEndedTime;

        public void setVerificationStartTime(long value) {
            verificationStartTime = value;
        }

        public void setCallMatchedTime(long value) {
            callMatchedTime = value;
        }

        public void setCallEndedTime(long value) {
            callEndedTime = value;
        }

    }
    /**
     * Maps IANA timezone IDs to ISO 3166 alpha-2 country codes, using an anonymous HashMap
     * subclass filled in its instance initializer when Utils loads. Many zones share one code
     * (every America/Argentina zone gives "AR"), and lookups only go from zone to code. Keys are
     * exact and case-sensitive, so "Asia/Calcutta" gives "IN" while any ID not listed gives null.
     */
    private static final Map<String, String> TIMEZONE_COUNTRY_CODES = new HashMap<String, String>() {
        {
            put("Europe/Andorra", "AD");
            put("Asia/Kabul", "AF");
            put("America/Antigua", "AG");
            put("Europe/Tirane", "AL");
            put("Asia/Yerevan", "AM");
            put("Africa/Luanda", "AO");
            put("America/Argentina/Buenos_Aires", "AR");
            put("America/Argentina/Cordoba", "AR");
            put("America/Argentina/Jujuy", "AR");
            put("America/Argentina/Tucuman", "AR");
            put("America/Argentina/Catamarca", "AR");
            put("America/Argentina/La_Rioja", "AR");
            put("America/Argentina/San_Juan", "AR");
            put("America/Argentina/Mendoza", "AR");
            put("America/Argentina/Rio_Gallegos", "AR");
            put("America/Argentina/Ushuaia", "AR");
            put("Europe/Vienna", "AT");
            put("Australia/Lord_Howe", "AU");
            put("Australia/Currie", "AU");
            put("Australia/Melbourne", "AU");
            put("Australia/Sydney", "AU");
            put("Australia/Broken_Hill", "AU");
            put("Australia/Brisbane", "AU");
            put("Australia/Lindeman", "AU");
            put("Australia/Adelaide", "AU");
            put("Australia/Darwin", "AU");
            put("Australia/Perth", "AU");
            put("Asia/Baku", "AZ");
            put("America/Barbados", "BB");
            put("Asia/Dhaka", "BD");
            put("Europe/Brussels", "BE");
            put("Africa/Ouagadougou", "BF");
            put("Europe/Sofia", "BG");
            put("Asia/Bahrain", "BH");
            put("Africa/Bujumbura", "BI");
            put("Africa/Porto-Novo", "BJ");
            put("Asia/Brunei", "BN");
            put("America/La_Paz", "BO");
            put("America/Noronha", "BR");
            put("America/Belem", "BR");
            put("America/Fortaleza", "BR");
            put("America/Recife", "BR");
            put("America/Araguaina", "BR");
            put("America/Maceio", "BR");
            put("America/Bahia", "BR");
            put("America/Sao_Paulo", "BR");
            put("America/Campo_Grande", "BR");
            put("America/Cuiaba", "BR");
            put("America/Porto_Velho", "BR");
            put("America/Boa_Vista", "BR");
            put("America/Manaus", "BR");
            put("America/Eirunepe", "BR");
            put("America/Rio_Branco", "BR");
            put("America/Nassau", "BS");
            put("Asia/Thimphu", "BT");
            put("Africa/Gaborone", "BW");
            put("Europe/Minsk", "BY");
            put("America/Belize", "BZ");
            put("America/St_Johns", "CA");
            put("America/Halifax", "CA");
            put("America/Glace_Bay", "CA");
            put("America/Moncton", "CA");
            put("America/Goose_Bay", "CA");
            put("America/Blanc-Sablon", "CA");
            put("America/Montreal", "CA");
            put("America/Toronto", "CA");
            put("America/Nipigon", "CA");
            put("America/Thunder_Bay", "CA");
            put("America/Pangnirtung", "CA");
            put("America/Iqaluit", "CA");
            put("America/Atikokan", "CA");
            put("America/Rankin_Inlet", "CA");
            put("America/Winnipeg", "CA");
            put("America/Rainy_River", "CA");
            put("America/Cambridge_Bay", "CA");
            put("America/Regina", "CA");
            put("America/Swift_Current", "CA");
            put("America/Edmonton", "CA");
            put("America/Yellowknife", "CA");
            put("America/Inuvik", "CA");
            put("America/Dawson_Creek", "CA");
            put("America/Vancouver", "CA");
            put("America/Whitehorse", "CA");
            put("America/Dawson", "CA");
            put("Africa/Kinshasa", "CD");
            put("Africa/Lubumbashi", "CD");
            put("Africa/Brazzaville", "CG");
            put("Africa/Abidjan", "CI");
            put("America/Santiago", "CL");
            put("Pacific/Easter", "CL");
            put("Africa/Douala", "CM");
            put("Asia/Shanghai", "CN");
            put("Asia/Harbin", "CN");
            put("Asia/Chongqing", "CN");
            put("Asia/Urumqi", "CN");
            put("Asia/Kashgar", "CN");
            put("America/Bogota", "CO");
            put("America/Costa_Rica", "CR");
            put("America/Havana", "CU");
            put("Atlantic/Cape_Verde", "CV");
            put("Asia/Nicosia", "CY");
            put("Europe/Prague", "CZ");
            put("Europe/Berlin", "DE");
            put("Africa/Djibouti", "DJ");
            put("Europe/Copenhagen", "DK");
            put("America/Dominica", "DM");
            put("America/Santo_Domingo", "DO");
            put("America/Guayaquil", "EC");
            put("Pacific/Galapagos", "EC");
            put("Europe/Tallinn", "EE");
            put("Africa/Cairo", "EG");
            put("Africa/Asmera", "ER");
            put("Africa/Addis_Ababa", "ET");
            put("Europe/Helsinki", "FI");
            put("Pacific/Fiji", "FJ");
            put("Europe/Paris", "FR");
            put("Africa/Libreville", "GA");
            put("Asia/Tbilisi", "GE");
            put("Africa/Accra", "GH");
            put("Africa/Banjul", "GM");
            put("Africa/Conakry", "GN");
            put("Europe/Athens", "GR");
            put("America/Guatemala", "GT");
            put("America/Guatemala", "GT");
            put("Africa/Bissau", "GW");
            put("America/Guyana", "GY");
            put("America/Tegucigalpa", "HN");
            put("Europe/Budapest", "HU");
            put("Asia/Jakarta", "ID");
            put("Asia/Pontianak", "ID");
            put("Asia/Makassar", "ID");
            put("Asia/Jayapura", "ID");
            put("Europe/Dublin", "IE");
            put("Asia/Jerusalem", "IL");
            put("Asia/Calcutta", "IN");
            put("Asia/Baghdad", "IQ");
            put("Asia/Tehran", "IR");
            put("Atlantic/Reykjavik", "IS");
            put("Europe/Rome", "IT");
            put("America/Jamaica", "JM");
            put("Asia/Amman", "JO");
            put("Asia/Tokyo", "JP");
            put("Africa/Nairobi", "KE");
            put("Asia/Bishkek", "KG");
            put("Pacific/Tarawa", "KI");
            put("Pacific/Enderbury", "KI");
            put("Pacific/Kiritimati", "KI");
            put("Asia/Pyongyang", "KP");
            put("Asia/Seoul", "KR");
            put("Asia/Kuwait", "KW");
            put("Asia/Beirut", "LB");
            put("Europe/Vaduz", "LI");
            put("Africa/Monrovia", "LR");
            put("Africa/Maseru", "LS");
            put("Europe/Vilnius", "LT");
            put("Europe/Luxembourg", "LU");
            put("Europe/Riga", "LV");
            put("Africa/Tripoli", "LY");
            put("Indian/Antananarivo", "MG");
            put("Pacific/Majuro", "MH");
            put("Pacific/Kwajalein", "MH");
            put("Europe/Skopje", "MK");
            put("Africa/Bamako", "ML");
            put("Asia/Rangoon", "MM");
            put("Asia/Ulaanbaatar", "MN");
            put("Asia/Hovd", "MN");
            put("Asia/Choibalsan", "MN");
            put("Africa/Nouakchott", "MR");
            put("Europe/Malta", "MT");
            put("Indian/Mauritius", "MU");
            put("Indian/Maldives", "MV");
            put("Africa/Blantyre", "MW");
            put("America/Mexico_City", "MX");
            put("America/Cancun", "MX");
            put("America/Merida", "MX");
            put("America/Monterrey", "MX");
            put("America/Mazatlan", "MX");
            put("America/Chihuahua", "MX");
            put("America/Hermosillo", "MX");
            put("America/Tijuana", "MX");
            put("Asia/Kuala_Lumpur", "MY");
            put("Asia/Kuching", "MY");
            put("Africa/Maputo", "MZ");
            put("Africa/Windhoek", "NA");
            put("Africa/Niamey", "NE");
            put("Africa/Lagos", "NG");
            put("America/Managua", "NI");
            put("Europe/Amsterdam", "NL");
            put("Europe/Oslo", "NO");
            put("Asia/Katmandu", "NP");
            put("Pacific/Nauru", "NR");
            put("Pacific/Auckland", "NZ");
            put("Pacific/Chatham", "NZ");
            put("Asia/Muscat", "OM");
            put("America/Panama", "PA");
            put("America/Lima", "PE");
            put("Pacific/Port_Moresby", "PG");
            put("Asia/Manila", "PH");
            put("Asia/Karachi", "PK");
            put("Europe/Warsaw", "PL");
            put("Europe/Lisbon", "PT");
            put("Atlantic/Madeira", "PT");
            put("Atlantic/Azores", "PT");
            put("Pacific/Palau", "PW");
            put("America/Asuncion", "PY");
            put("Asia/Qatar", "QA");
            put("Europe/Bucharest", "RO");
            put("Europe/Kaliningrad", "RU");
            put("Europe/Moscow", "RU");
            put("Europe/Volgograd", "RU");
            put("Europe/Samara", "RU");
            put("Asia/Yekaterinburg", "RU");
            put("Asia/Omsk", "RU");
            put("Asia/Novosibirsk", "RU");
            put("Asia/Krasnoyarsk", "RU");
            put("Asia/Irkutsk", "RU");
            put("Asia/Yakutsk", "RU");
            put("Asia/Vladivostok", "RU");
            put("Asia/Sakhalin", "RU");
            put("Asia/Magadan", "RU");
            put("Asia/Kamchatka", "RU");
            put("Asia/Anadyr", "RU");
            put("Africa/Kigali", "RW");
            put("Asia/Riyadh", "SA");
            put("Pacific/Guadalcanal", "SB");
            put("Indian/Mahe", "SC");
            put("Africa/Khartoum", "SD");
            put("Europe/Stockholm", "SE");
            put("Asia/Singapore", "SG");
            put("Europe/Ljubljana", "SI");
            put("Europe/Bratislava", "SK");
            put("Africa/Freetown", "SL");
            put("Europe/San_Marino", "SM");
            put("Africa/Dakar", "SN");
            put("Africa/Mogadishu", "SO");
            put("America/Paramaribo", "SR");
            put("Africa/Sao_Tome", "ST");
            put("Asia/Damascus", "SY");
            put("Africa/Lome", "TG");
            put("Asia/Bangkok", "TH");
            put("Asia/Dushanbe", "TJ");
            put("Asia/Ashgabat", "TM");
            put("Africa/Tunis", "TN");
            put("Pacific/Tongatapu", "TO");
            put("Europe/Istanbul", "TR");
            put("America/Port_of_Spain", "TT");
            put("Pacific/Funafuti", "TV");
            put("Africa/Dar_es_Salaam", "TZ");
            put("Europe/Kiev", "UA");
            put("Europe/Uzhgorod", "UA");
            put("Europe/Zaporozhye", "UA");
            put("Europe/Simferopol", "UA");
            put("Africa/Kampala", "UG");
            put("America/New_York", "US");
            put("America/Detroit", "US");
            put("America/Kentucky/Louisville", "US");
            put("America/Kentucky/Monticello", "US");
            put("America/Indiana/Indianapolis", "US");
            put("America/Indiana/Marengo", "US");
            put("America/Indiana/Knox", "US");
            put("America/Indiana/Vevay", "US");
            put("America/Chicago", "US");
            put("America/Indiana/Vincennes", "US");
            put("America/Indiana/Petersburg", "US");
            put("America/Menominee", "US");
            put("America/North_Dakota/Center", "US");
            put("America/North_Dakota/New_Salem", "US");
            put("America/Denver", "US");
            put("America/Boise", "US");
            put("America/Shiprock", "US");
            put("America/Phoenix", "US");
            put("America/Los_Angeles", "US");
            put("America/Anchorage", "US");
            put("America/Juneau", "US");
            put("America/Yakutat", "US");
            put("America/Nome", "US");
            put("America/Adak", "US");
            put("Pacific/Honolulu", "US");
            put("America/Montevideo", "UY");
            put("Asia/Samarkand", "UZ");
            put("Asia/Tashkent", "UZ");
            put("Europe/Vatican", "VA");
            put("America/Caracas", "VE");
            put("Asia/Saigon", "VN");
            put("Pacific/Efate", "VU");
            put("Asia/Aden", "YE");
            put("Africa/Lusaka", "ZM");
            put("Africa/Harare", "ZW");
            put("Africa/Algiers", "DZ");
            put("Europe/Sarajevo", "BA");
            put("Asia/Phnom_Penh", "KH");
            put("Africa/Bangui", "CF");
            put("Africa/Ndjamena", "TD");
            put("Indian/Comoro", "KM");
            put("Europe/Zagreb", "HR");
            put("Asia/Dili", "TL");
            put("America/El_Salvador", "SV");
            put("Africa/Malabo", "GQ");
            put("America/Grenada", "GD");
            put("Asia/Almaty", "KZ");
            put("Asia/Qyzylorda", "KZ");
            put("Asia/Aqtobe", "KZ");
            put("Asia/Aqtau", "KZ");
            put("Asia/Oral", "KZ");
            put("Asia/Vientiane", "LA");
            put("Pacific/Truk", "FM");
            put("Pacific/Ponape", "FM");
            put("Pacific/Kosrae", "FM");
            put("Europe/Chisinau", "MD");
            put("Europe/Monaco", "MC");
            put("Europe/Podgorica", "ME");
            put("Africa/Casablanca", "MA");
            put("America/St_Kitts", "KN");
            put("America/St_Lucia", "LC");
            put("America/St_Vincent", "VC");
            put("Pacific/Apia", "WS");
            put("Europe/Belgrade", "RS");
            put("Africa/Johannesburg", "ZA");
            put("Europe/Madrid", "ES");
            put("Africa/Ceuta", "ES");
            put("Atlantic/Canary", "ES");
            put("Asia/Colombo", "LK");
            put("Africa/Mbabane", "SZ");
            put("Europe/Zurich", "CH");
            put("Asia/Dubai", "AE");
            put("Europe/London", "GB");
        }
    };

    /**
     * Returns true as soon as one entry in physicalNumbers matches incomingNumber, and false for an
     * empty array. For each entry, both numbers are cut to their last suffixDigitCount characters.
     * The first two digits found in the cloud suffix are each compared with the device character
     * at the same index. Example with count 4: "+919876543210" gives "3210" and "...3299" gives
     * "3299"; '3' at 0 and '2' at 1 agree, so the result is true.
     */
    public static boolean matchesAnySuffix(String incomingNumber, String[] physicalNumbers, int suffixDigitCount) {
        // Each entry is checked on its own and the first one that agrees ends the loop; a null
        // entry or a null incomingNumber throws, since lastChars calls length() on it.
        for (String physicalNumber : physicalNumbers) {
            // lastChars gives "" when a number is shorter than suffixDigitCount, so both numbers
            // must be at least that long for the digit search below to find anything.
            String numberInCloud = Utils.lastChars(physicalNumber, suffixDigitCount);
            String numberInDevice = Utils.lastChars(incomingNumber, suffixDigitCount);

            // Take the first digit from the string
            Matcher cloudMatcher = Pattern.compile("\\d").matcher(numberInCloud);
            // "\\d" matches one decimal digit, so non-digits in the tail such as '+', '-' or
            // spaces are stepped over, and start() is the digit's position in the tail, not its
            // rank among digits. Example with count 5: cloud "+1234" has tail "+1234", first digit
            // '1' at index 1; device "9991234" has tail "91234", whose charAt(1) is also '1'.
            cloudMatcher.find();
            String cloudString1 = cloudMatcher.group();
            // The index comes from the cloud tail but is read from the device tail; both tails
            // have exactly suffixDigitCount characters when the numbers are long enough, so the
            // index is in range. The cloud tail must hold at least two digits, because group() and
            // start() need the preceding find() to have matched.
            char deviceChar1 = numberInDevice.charAt(cloudMatcher.start());

            // Take the second digit from the string
            cloudMatcher.find();
            // This find() resumes after the first match, so it yields the second digit of the tail
            // and its index; in the "+1234" example that is '2' at index 2.
            String cloudString2 = cloudMatcher.group();
            char deviceChar2 = numberInDevice.charAt(cloudMatcher.start());

            // Both digits must agree; characters after the second digit are not compared, so tails
            // "5678" and "5600" match, while "4210" against "3210" fails on the first digit and
            // the loop moves on to the next entry.
            if (String.valueOf(deviceChar2).equals(cloudString2) && String.valueOf(deviceChar1).equals(cloudString1)) {
                return true;
            }
        }
        // Reached only after every entry failed to agree.
        return false;
    }
    /**
     * Returns the last n characters, or "" rather than the whole string when s is shorter than n:
     * lastChars("98765", 3) gives "765", lastChars("98", 3) gives "", and n of 0 gives "" through
     * substring(length).
     */
    public static String lastChars(String s, int n) {
        if (s.length() < n) return "";
        return s.substring(s.length() - n);
    }
    public static boolean hasInternetConnection(int n){
        try{
            // n is the number of connection attempts left; 0 or less answers false without
            // touching the network.
            if(n<=0)
                return false;
            // The timeout comes from VerificationState, which keeps it between 1 and 30 seconds
            // (10 by default), so each attempt waits at most that long for the connect; with the
            // default and n = 3 the call can block the calling thread for about 30 seconds.
            int timeout = VerificationState.getInstance().getTimeoutSeconds() * 1000; // milliseconds
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(System.getProperty("verification.probe.host", "8.8.8.8"),
                    Integer.getInteger("verification.probe.port", 53)), timeout);
            socket.close();
            return true;
        }
        catch (IOException e){
            // Any IOException, such as a timeout or a refused connection, spends one attempt and
            // retries with n - 1, so n = 1 tries once and then returns false; recursion depth
            // equals n.
            return hasInternetConnection(n-1);
        }
    }

    /**
     * Wi-Fi gives "WIFI" whatever the subtype, any type other than Wi-Fi or mobile gives
     * "Unknown", and only mobile types are graded by subtype. Example: TYPE_MOBILE with
     * NETWORK_TYPE_HSPAP falls in the second group and gives "3G".
     */
    public static String getNetworkType(int type, int subtype) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return "Unknown";
        }
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            // Any mobile subtype not listed above, including NETWORK_TYPE_UNKNOWN, ends up here.
            default:
                return "Unknown";
        }
    }


    /**
     * Reads the application context from VerificationState, so setContext must have run first;
     * only a network that exists and reports itself connected through the NetworkInfo API is
     * labelled, by passing its type and subtype to getNetworkType.
     */
    public static String getActiveNetworkType() {
        Context context = VerificationState.getInstance().getContext();
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return getNetworkType(activeNetwork.getType(), activeNetwork.getSubtype());
            }
        }
        // No ConnectivityManager, no active network, or one that is not connected gives "", unlike
        // the "Unknown" that getNetworkType returns for an unrecognised type, so callers can tell
        // offline from unclassified.
        return "";
    }

    /**
     * Exact-key lookup in the table above: "Europe/Berlin" gives "DE", and an ID not in the table,
     * or null, gives null, which callers must handle.
     */
    public static String getCountryCode(String timezoneId) { return TIMEZONE_COUNTRY_CODES.get(timezoneId); }

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String hmacSha256Base64(String secret, String data) {
        // The secret's UTF-8 bytes become the HMAC-SHA256 key and the data's UTF-8 bytes the
        // message; the 32-byte digest is Base64-encoded with NO_WRAP, giving a 44-character string
        // with no line breaks.
        String MAC_SHA256= "HmacSHA256";
        try {
            SecretKeySpec key = new SecretKeySpec(secret.getBytes("UTF-8"), MAC_SHA256);

            Mac mac = Mac.getInstance(MAC_SHA256);
            mac.init(key);
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception ex) {
            // Any failure, including a null secret or data, lands in this catch and is only
            // logged; the method then yields null, so callers must check the result before using
            // it.
            Log.d("nOTP/1.6.0", "Exception while calculating checksum: " + ex.getMessage());
            return null;
        }
    }

    /**
     * Collects device, SIM and network details of this device.
     */
    @SuppressLint("HardwareIds")
    public static VerificationRequest.DeviceDetails collectDeviceInfo() {
        // Needs the context from VerificationState; every system-service and settings lookup below
        // goes through it.
        Context context = VerificationState.getInstance().getContext();

        /* Telephony system to fetch the Mobile Country Code and Mobile Network Code */
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getNetworkOperator();
        String countryCode = DeviceInfoHelper.detectCountryCode();
        String subscriberId = "";
        // One slot per SIM, filled in the order the subscription list returns them; a slot with no
        // SIM stays "", and SIMs past the second are left out.
        String[] phoneNumber = new String[]{"",""};
        // The three reads run in order inside one try, so a SecurityException from getDeviceId
        // also skips the IMSI read and leaves subscriberId at ""; the exception is logged and
        // collection goes on without these values. When no exception occurs, subscriberId takes
        // whatever getSubscriberId returns, null included.
        try {
            telephonyManager.getDeviceId(); // IMEI number of the device (only if READ_PHONE_STATE is enabled)
            subscriberId = telephonyManager.getSubscriberId(); // IMSI number of the device (only if READ_PHONE_STATE is enabled)
            telephonyManager.getLine1Number(); // May not be available to all the operators
        } catch (SecurityException securityException) {
            Log.d("Verificatrixlibrary", "pushDeviceInfo: Permission exception : " + securityException.getMessage());
        }
        // SubscriptionManager is only used from API 22 (LOLLIPOP_MR1); on older devices both
        // phone-number slots stay "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            List<SubscriptionInfo> sublist = subscriptionManager.getActiveSubscriptionInfoList();
            int index = 0;

            // A null subscription list leaves both slots as "".
            if (sublist != null) {
                for (SubscriptionInfo subscriptionInfo : sublist) {
                    String number = subscriptionInfo.getNumber();
                    // getNumber() may give null or "" for a SIM, and that value is stored
                    // unchanged; once index reaches 2 the remaining subscriptions are skipped.
                    // Example with three active SIMs A, B and C: the slots hold the numbers of A
                    // and B, and C is dropped.
                    if (index < phoneNumber.length) phoneNumber[index++]=number;
                }
            }
        }
        VerificationRequest.DeviceDetails deviceInfo = new VerificationRequest.DeviceDetails();
        deviceInfo.setPhoneNumber1(phoneNumber[0]);
        deviceInfo.setPhoneNumber2(phoneNumber[1]);
        deviceInfo.setBrand(Build.BRAND);
        // The SDK version is a literal here and is the same one that appears in the log tags, so
        // both need changing together.
        deviceInfo.setSdkVersion("1.6.0");
        deviceInfo.setManufacturer(Build.MANUFACTURER);
        deviceInfo.setImsiNumber(subscriberId);
        deviceInfo.setUuid(SimDetails.getUniqueId(context));
        deviceInfo.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // Same label getActiveNetworkType gives: "WIFI", "2G", "3G", "4G" or "Unknown", or "" when
        // offline.
        deviceInfo.setInternetConnectivity(Utils.getActiveNetworkType());
        // The SIM count and the ICC serials from SimDetails are stored as their string forms
        // through string concatenation.
        deviceInfo.setSimCount(""+SimDetails.getActiveSubscriptionCount(context));
        deviceInfo.setSimStatus(SimDetails.getSimStatus(context));
        deviceInfo.setSimIccNumber(""+SimDetails.getSimSerialNumbers(context));
        deviceInfo.setSupportVoiceAndData(SimDetails.isVoiceAndDataConcurrent(telephonyManager));
        // Summary of the collected details; it is built but not used
        String deviceSummary = "{api_level : " + Build.VERSION.SDK_INT +
                "Device : " + Build.DEVICE +
                "Model : " + Build.MODEL +
                "Brand : " + Build.BRAND +
                "SDK Version:" + "1.6.0" +
                "Manufacturer : " + Build.MANUFACTURER +
                "Product : " + Build.PRODUCT +
                "IMSI Number : " + subscriberId +
                "UUID : " + SimDetails.getUniqueId(context)+
                "device id : " + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) +
                "networkOperator : " + networkOperator +
                "countryCode : " + countryCode +
                "InternetConnectivity : " + Utils.getActiveNetworkType() +
                "SIM count : " + SimDetails.getActiveSubscriptionCount(context)+
                "SIM Status : " + SimDetails.getSimStatus(context)+
                "SIM ICC number : " + SimDetails.getSimSerialNumbers(context)+
                "Support Voice and Data : " + SimDetails.isVoiceAndDataConcurrent(telephonyManager) + "}";

        return deviceInfo;

    }
}
