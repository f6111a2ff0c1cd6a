/*
 * Stand-in for the app's server, written for this project (not the real server).
 * The in-memory state (provinces, truck types, users, plans, ads, tokens) and the logic behind every
 * route. Each route method takes the request's form fields, the bearer token (or null) and the base
 * URL of this server, and returns the JSON body as a map; the status travels inside it as a string.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every record in memory for the life of the instance; nothing is saved. The methods that
 * touch state are synchronized on the store, so requests served at once see the maps consistently.
 * The sign-up path runs registerPhone, then verifyUser with the SMS code, then signup; login then
 * hands out the bearer token that the other routes look up. Users and ads sit in LinkedHashMaps,
 * so every list comes out in creation order.
 */
public final class Store {

    /** Province names by plate code; the id is the plate code without a leading zero ("1".."81"). */
    static final String[] PROVINCES = {"Adana", "Adıyaman", "Afyonkarahisar", "Ağrı", "Amasya", "Ankara",
            "Antalya", "Artvin", "Aydın", "Balıkesir", "Bilecik", "Bingöl", "Bitlis", "Bolu", "Burdur", "Bursa",
            "Çanakkale", "Çankırı", "Çorum", "Denizli", "Diyarbakır", "Edirne", "Elazığ", "Erzincan", "Erzurum",
            "Eskişehir", "Gaziantep", "Giresun", "Gümüşhane", "Hakkari", "Hatay", "Isparta", "Mersin", "İstanbul",
            "İzmir", "Kars", "Kastamonu", "Kayseri", "Kırklareli", "Kırşehir", "Kocaeli", "Konya", "Kütahya",
            "Malatya", "Manisa", "Kahramanmaraş", "Mardin", "Muğla", "Muş", "Nevşehir", "Niğde", "Ordu", "Rize",
            "Sakarya", "Samsun", "Siirt", "Sinop", "Sivas", "Tekirdağ", "Tokat", "Trabzon", "Tunceli", "Şanlıurfa",
            "Uşak", "Van", "Yozgat", "Zonguldak", "Aksaray", "Bayburt", "Karaman", "Kırıkkale", "Batman", "Şırnak",
            "Bartın", "Ardahan", "Iğdır", "Yalova", "Karabük", "Kilis", "Osmaniye", "Düzce"};

    /** Truck types: {id, name, number (capacity shown under the name), image colour}. "27" means any type. */
    static final String[][] TRUCKS = {
            {"1", "Kamyonet", "3.5 t", "#2e7d32"},
            {"2", "Kamyon", "10 t", "#1565c0"},
            {"3", "Tır", "25 t", "#c62828"},
            {"4", "Frigorifik", "20 t", "#00838f"},
            {"5", "Damperli", "15 t", "#ef6c00"},
            {"6", "Lowbed", "40 t", "#6a1b9a"},
            {"27", "Tümü", "-", "#546e7a"}};
    /**
     * The table's catch-all row; searchLoader takes it to mean any truck type, and truckName
     * accepts it as a known type.
     */
    static final String ANY_TRUCK = "27";

    /**
     * Output formats: ISO for plan dates and search results, DMY for a provider's own ad list, and
     * STAMP for created and updated times. date() also accepts YMD_SLASH on input and tries it
     * first.
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter YMD_SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * One record serves both a phone still being registered (signedUp false) and a full account;
     * the lookups by username and phone skip records that have not signed up. code holds the
     * latest SMS code until it is used, token is null while signed out, and resetAllowed opens one
     * password change after a verified code.
     */
    static final class User {
        String id, phone, countryCode, code, verifyToken = "";
        long codeIssued;
        boolean phoneVerified, signedUp, resetAllowed, signupAdPending;
        String userType = "", loaderType = "", username = "", salt, passwordHash;
        String firmName = "", firstName = "", lastName = "", address = "", noOfCommerceReg = "", city = "";
        String truckImmarticulation = "", noOfTrucks = "", deviceToken = "", deviceType = "", token;
        byte[] image;
        String imageType;
        int imageVersion;
        final List<String[]> trucks = new ArrayList<>(); // {truck_id, city_id}
        String planRowId, planId, planName, planPrice, currencySymbol, receiptData;
        LocalDate planPurchase, planExpire;
    }

    static final class Ad {
        /**
         * fromCity and toCity hold province ids "1".."81", as cityId returns them.
         */
        String id, userId, placeOfLoading, placeOfDelivery, weight, weightType, truckId, details, fromCity, toCity;
        LocalDate from, to;
        LocalDateTime created, updated;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Ad> ads = new LinkedHashMap<>();
    private final List<String[]> sms = new ArrayList<>();
    private final List<String[]> mail = new ArrayList<>();
    /**
     * Ids come from these counters and are never reused, so deleting an ad leaves a gap.
     */
    private int nextUser = 1, nextAd = 1, nextPlan = 1;

    // ---- access for tests ------------------------------------------------------------------

    /** Every SMS the SMS stand-in sent, as {phone, text}, oldest first. */
    public synchronized List<String[]> sentSms() {
        // A copy of the list, so later sends do not change what the caller holds.
        return new ArrayList<>(sms);
    }

    /** Every mail the mail stand-in sent, as {to, subject, body}, oldest first. */
    public synchronized List<String[]> sentMail() {
        return new ArrayList<>(mail);
    }

    /** The id of the signed-up user with this username, or null. */
    public synchronized String userIdOf(String username) {
        // Goes through byUsername, so the match ignores case and only signed-up users count.
        User u = byUsername(username);
        return u == null ? null : u.id;
    }

    /** Sets a user's plan expiry date (e.g. yesterday, to make the plan expired). */
    public synchronized void setPlanExpiry(String userId, LocalDate date) {
        User u = users.get(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        u.planExpire = date;
    }

    // ---- reference data --------------------------------------------------------------------

    synchronized Map<String, Object> cityList() {
        // The id is the index plus one: PROVINCES[5] is listed as "6", Ankara.
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < PROVINCES.length; i++) {
            list.add(map("city_id", String.valueOf(i + 1), "city_name", PROVINCES[i]));
        }
        Map<String, Object> r = ok("City list");
        r.put("city_list", list);
        return r;
    }

    synchronized Map<String, Object> truckList(String base) {
        List<Object> list = new ArrayList<>();
        for (String[] t : TRUCKS) {
            // Every row, the "27" catch-all included, gets an image path such as
            // base/img/truck/1.png.
            list.add(map("truck_id", t[0], "name", t[1], "number", t[2],
                    "truck_image_full_path", base + "/img/truck/" + t[0] + ".png"));
        }
        Map<String, Object> r = ok("Truck list");
        r.put("truck_list", list);
        return r;
    }

    synchronized Map<String, Object> countTotal() {
        int loaders = 0, providers = 0;
        for (User u : users.values()) {
            // Records still waiting for sign-up are not counted.
            if (!u.signedUp) continue;
            if ("1".equals(u.userType)) loaders++;
            else if ("2".equals(u.userType)) providers++;
        }
        Map<String, Object> r = ok("Total count");
        r.put("data", map("loader_count", String.valueOf(loaders), "provider_count", String.valueOf(providers)));
        return r;
    }

    /** Loaders with a truck in the province, and providers with an ad loading there. */
    synchronized Map<String, Object> totalOfCity(Map<String, String> f, String base) {
        String city = cityId(f.get("city_id"));
        if (city == null) return err("400", "Unknown city");
        // Sets keep each user once, so a loader with two trucks in the city, or a provider with
        // three ads loading there, adds one to its count.
        Set<String> loaders = new LinkedHashSet<>();
        for (User u : users.values()) {
            if (!u.signedUp || !"1".equals(u.userType)) continue;
            for (String[] t : u.trucks) if (t[1].equals(city)) loaders.add(u.id);
        }
        Set<String> providers = new LinkedHashSet<>();
        for (Ad a : ads.values()) {
            User u = users.get(a.userId);
            if (u != null && u.signedUp && a.fromCity.equals(city)) providers.add(u.id);
        }
        Map<String, Object> r = ok("City totals");
        r.put("total_loader_provider_city", map("loader_count", String.valueOf(loaders.size()),
                "provider_count", String.valueOf(providers.size())));
        r.put("image", base + "/img/city/" + city + ".svg");
        return r;
    }

    // ---- accounts ----------------------------------------------------------------------------

    synchronized Map<String, Object> validateUser(Map<String, String> f) {
        // Only checks availability; no record is made and no code is sent.
        String username = f.getOrDefault("username", "").trim();
        String phone = phone(f.get("mobileNo"));
        if (username.isEmpty()) return err("400", "Username is required");
        if (phone.isEmpty()) return err("400", "Mobile number is required");
        if (byUsername(username) != null) return err("409", "This username is already taken");
        if (byPhone(phone) != null) return err("409", "This mobile number is already registered");
        return ok("Username and mobile number are available");
    }

    synchronized Map<String, Object> registerPhone(Map<String, String> f) {
        String phone = phone(f.get("mobileNo"));
        if (phone.isEmpty()) return err("400", "Mobile number is required");
        if (byPhone(phone) != null) return err("409", "This mobile number is already registered");
        User u = null;
        // A pending record for the same phone is reused, so asking again sends a fresh code
        // instead of adding another user.
        for (User p : users.values()) if (!p.signedUp && phone.equals(p.phone)) u = p;
        if (u == null) {
            u = new User();
            u.id = String.valueOf(nextUser++);
            u.phone = phone;
            users.put(u.id, u);
        }
        u.countryCode = f.getOrDefault("country_code", "+90");
        // Cleared so the new code must be verified before signup accepts the record.
        u.phoneVerified = false;
        sendCode(u);
        return withUserId(ok("Verification code sent"), u);
    }

    synchronized Map<String, Object> resendOtp(Map<String, String> f) {
        User u;
        // uid serves the sign-up flow. Without it the number must belong to a signed-up account,
        // which is the password-reset flow, and resetAllowed is cleared so an earlier verification
        // can't be used for the change.
        if (f.containsKey("uid")) {
            u = users.get(f.get("uid"));
            if (u == null) return err("404", "Unknown user");
        } else {
            u = byPhone(phone(f.get("mobile_register")));
            if (u == null) return err("404", "No account is registered with this mobile number");
            u.resetAllowed = false;
        }
        sendCode(u);
        return withUserId(ok("Verification code sent"), u);
    }

    synchronized Map<String, Object> verifyUser(Map<String, String> f) {
        User u = users.get(f.getOrDefault("uid", ""));
        if (u == null) return err("404", "Unknown user");
        // Codes last ten minutes (600000 ms): one sent at time t still works at t plus 599 seconds
        // and gives 410 at t plus 601 seconds. A used code is null, so reusing it also gives 410.
        if (u.code == null || System.currentTimeMillis() - u.codeIssued > 10 * 60 * 1000L) {
            return err("410", "The code has expired, please ask for a new one");
        }
        if (!u.code.equals(f.getOrDefault("otp", "").trim())) return err("400", "The code is not correct");
        // Cleared so each code verifies only once.
        u.code = null;
        // For an account the code unlocks a password reset; for a pending record it marks the
        // phone as verified.
        if (u.signedUp) u.resetAllowed = true;
        else u.phoneVerified = true;
        u.verifyToken = randomHex(8);
        return withUserId(ok("Mobile number verified"), u);
    }

    synchronized Map<String, Object> signup(Map<String, String> f) {
        User u = users.get(f.getOrDefault("user_id", ""));
        // A record that has already signed up can't sign up again.
        if (u == null || u.signedUp) return err("404", "Unknown registration, please verify your mobile number again");
        if (!u.phoneVerified) return err("403", "The mobile number is not verified");
        String type = f.getOrDefault("user_type", "");
        if (!type.equals("1") && !type.equals("2")) return err("400", "Unknown user type");
        String loaderType = f.getOrDefault("loader_type", "");
        if (type.equals("1") && !loaderType.equals("3") && !loaderType.equals("4")) return err("400", "Unknown loader type");
        String username = f.getOrDefault("username", "").trim();
        String password = f.getOrDefault("password", "");
        if (username.isEmpty()) return err("400", "Username is required");
        if (byUsername(username) != null) return err("409", "This username is already taken");
        // Another account may have taken this phone since the record was verified, so the phone is
        // checked again here.
        if (byPhone(u.phone) != null) return err("409", "This mobile number is already registered");
        if (password.length() < 8) return err("400", "The password must have at least 8 characters");
        // The confirmation is checked only when it is sent.
        if (f.containsKey("confirm_password") && !password.equals(f.get("confirm_password"))) {
            return err("400", "The passwords do not match");
        }
        String city = cityId(f.get("city"));
        if (city == null) return err("400", "Unknown city");
        List<String[]> trucks = new ArrayList<>();
        if (type.equals("1")) {
            try {
                // Each element must be an object with truck_id and city_id, given as strings or
                // numbers; a wrong shape fails a cast and becomes the 400 below. For example
                // {"truck_id":1,"city_id":"06"} reads as truck "1" in city "6". Providers skip
                // this block, so their truck_ids is ignored.
                Object parsed = Json.parse(f.getOrDefault("truck_ids", "[]"));
                for (Object o : (List<?>) parsed) {
                    Map<?, ?> m = (Map<?, ?>) o;
                    String truck = text(m.get("truck_id")), truckCity = cityId(text(m.get("city_id")));
                    if (truckName(truck) == null || truckCity == null) return err("400", "Unknown truck or city in truck list");
                    trucks.add(new String[]{truck, truckCity});
                }
            } catch (RuntimeException e) {
                return err("400", "truck_ids is not a JSON list of trucks");
            }
            if (trucks.isEmpty()) return err("400", "Add at least one truck");
        }
        u.userType = type;
        u.loaderType = type.equals("1") ? loaderType : "";
        u.username = username;
        setPassword(u, password);
        u.firmName = f.getOrDefault("firm_name", "");
        u.firstName = f.getOrDefault("first_name", "");
        u.lastName = f.getOrDefault("last_name", "");
        u.address = f.getOrDefault("address", "");
        u.noOfCommerceReg = f.getOrDefault("no_of_commerce_reg", "");
        u.truckImmarticulation = f.getOrDefault("truck_immarticulation", "");
        u.city = city;
        u.trucks.addAll(trucks);
        u.noOfTrucks = type.equals("1") ? String.valueOf(trucks.size()) : "";
        u.deviceToken = f.getOrDefault("device_token", "");
        u.deviceType = f.getOrDefault("device_type", "");
        if (f.containsKey("country_code") && !f.get("country_code").isEmpty()) u.countryCode = f.get("country_code");
        // Every new account starts with a plan that expires one month from today.
        newPlan(u, f, LocalDate.now());
        u.signedUp = true;
        // Lets a new provider place one ad by user_id before signing in.
        u.signupAdPending = type.equals("2");
        return ok("Registration completed, you can sign in now");
    }

    synchronized Map<String, Object> login(Map<String, String> f, String base) {
        User u = byUsername(f.getOrDefault("username", "").trim());
        // The same answer for an unknown username and for a wrong password. The username match
        // ignores case; the password match does not.
        if (u == null || !u.passwordHash.equals(hash(u.salt, f.getOrDefault("password", "")))) {
            return err("400", "Invalid username or password");
        }
        String type = f.getOrDefault("user_type", "");
        // user_type is optional; when it is sent it must be the account's type.
        if (!type.isEmpty() && !type.equals(u.userType)) {
            return err("400", "This account is registered as a " + ("1".equals(u.userType) ? "loader" : "provider"));
        }
        // Each sign-in makes a new token, and the previous one stops working.
        u.token = randomHex(20);
        if (f.containsKey("device_token")) u.deviceToken = f.get("device_token");
        if (f.containsKey("device_type")) u.deviceType = f.get("device_type");
        Map<String, Object> r = ok("Signed in");
        r.put("data", map("userDetail", userDetail(u, base), "planDetail", planDetail(u)));
        return r;
    }

    synchronized Map<String, Object> logout(String token) {
        User u = byToken(token);
        if (u == null) return err("401", "Invalid token");
        u.token = null;
        return ok("Signed out");
    }

    synchronized Map<String, Object> editProfile(Map<String, String> f, String token, String base) {
        User u = byToken(token);
        // The token picks the user; a user_id that is sent must be that user's.
        if (u == null || (f.containsKey("user_id") && !u.id.equals(f.get("user_id")))) return err("401", "Invalid token");
        // Fields that are not sent keep their current values.
        String city = cityId(f.getOrDefault("city", u.city));
        if (city == null) return err("400", "Unknown city");
        String phone = f.containsKey("contact_no") ? phone(f.get("contact_no")) : u.phone;
        if (phone.isEmpty()) return err("400", "Mobile number is required");
        User other = byPhone(phone);
        // Keeping one's own number is accepted; another account's number is refused.
        if (other != null && other != u) return err("409", "This mobile number is already registered");
        String picture = f.get("profile_picture");
        if (picture != null && !picture.isEmpty()) {
            // Takes a data URL or bare base64. With no comma, comma is -1, head is empty and the
            // whole text is decoded. The MIME decoder skips line breaks and other characters
            // outside the base64 alphabet.
            int comma = picture.indexOf(',');
            String head = comma < 0 ? "" : picture.substring(0, comma);
            try {
                u.image = Base64.getMimeDecoder().decode(picture.substring(comma + 1));
            } catch (IllegalArgumentException e) {
                return err("400", "The picture is not valid base64");
            }
            // A head of "data:image/png;base64" gives image/png; anything else is stored as
            // image/jpeg.
            u.imageType = head.startsWith("data:") && head.contains(";") ? head.substring(5, head.indexOf(';')) : "image/jpeg";
            // The version is part of the image path, so a new picture gets a new URL, such as
            // /img/user/4/2.
            u.imageVersion++;
        }
        if (f.containsKey("first_name")) u.firstName = f.get("first_name");
        if (f.containsKey("last_name")) u.lastName = f.get("last_name");
        if (f.containsKey("address")) u.address = f.get("address");
        u.phone = phone;
        u.city = city;
        Map<String, Object> r = ok("Profile updated");
        r.put("data", map("userDetail", userDetail(u, base)));
        return r;
    }

    synchronized Map<String, Object> resetPassword(Map<String, String> f) {
        User u = users.get(f.getOrDefault("user_id", ""));
        if (u == null || !u.signedUp) return err("404", "Unknown user");
        // Set by verifyUser after a code sent for a signed-up account.
        if (!u.resetAllowed) return err("403", "Verify your mobile number before changing the password");
        String password = f.getOrDefault("password", "");
        if (password.length() < 8) return err("400", "The password must have at least 8 characters");
        setPassword(u, password);
        // One verification allows one change; the token is dropped so the user must sign in again.
        u.resetAllowed = false;
        u.token = null;
        return ok("Password changed, you can sign in now");
    }

    /** Sets a new random password and mails it to the account whose username is this e-mail address. */
    synchronized Map<String, Object> forgotPassword(Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim();
        User u = byUsername(email);
        // Only an account whose username is itself an e-mail address can get a mailed password.
        if (u == null || !isEmail(email)) return err("404", "No account is registered with this e-mail address");
        // Five random bytes give ten hex characters, above the eight that signup asks for.
        String password = randomHex(5);
        setPassword(u, password);
        u.token = null;
        String[] sent = {u.username, "Your new password",
                "Hello " + u.username + ",\nyour new password is " + password + "\nPlease change it after signing in."};
        mail.add(sent);
        System.out.println("[mail stand-in] to " + u.username + ": " + sent[1] + " / " + sent[2].replace("\n", " "));
        return ok("A new password has been sent to " + u.username);
    }

    synchronized Map<String, Object> renewPlan(Map<String, String> f) {
        User u = users.get(f.getOrDefault("user_id", ""));
        if (u == null || !u.signedUp) return err("404", "Unknown user");
        LocalDate today = LocalDate.now();
        // Taken before newPlan overwrites planExpire. A plan still running is extended from its
        // expiry, so a renewal with ten days left gives that expiry plus one month; a plan that
        // has expired, or ends today, restarts from today.
        LocalDate from = u.planExpire != null && u.planExpire.isAfter(today) ? u.planExpire : today;
        newPlan(u, f, today);
        u.planExpire = from.plusMonths(1);
        Map<String, Object> r = ok("Plan renewed");
        r.put("data", map("planDetail", planDetail(u)));
        return r;
    }

    // ---- marketplace -------------------------------------------------------------------------

    /** Sign-up ads come by user_id once after a provider signs up; later ads need the token. */
    synchronized Map<String, Object> placeAd(Map<String, String> f, String token) {
        User u;
        // isLoggedIn "1" selects the token; otherwise user_id must name a user still allowed the
        // sign-up ad.
        if ("1".equals(f.get("isLoggedIn"))) {
            u = byToken(token);
            if (u == null) return err("401", "Invalid token");
        } else {
            u = users.get(f.getOrDefault("user_id", ""));
            if (u == null || !u.signupAdPending) return err("401", "Sign in to place an ad");
        }
        if (!"2".equals(u.userType)) return err("403", "Only providers place ads");
        Ad a = new Ad();
        String problem = fillAd(a, f);
        if (problem != null) return err("400", problem);
        // Ids are taken only after fillAd passes, so a refused ad uses none.
        a.id = String.valueOf(nextAd++);
        a.userId = u.id;
        a.created = a.updated = LocalDateTime.now();
        ads.put(a.id, a);
        // Any placed ad uses up the sign-up allowance.
        u.signupAdPending = false;
        Map<String, Object> r = ok("Ad placed");
        r.put("place_ad_id", a.id);
        return r;
    }

    synchronized Map<String, Object> adListing(Map<String, String> f, String token) {
        User u = byToken(token);
        if (u == null || (f.containsKey("user_id") && !u.id.equals(f.get("user_id")))) return err("401", "Invalid token");
        List<Object> list = new ArrayList<>();
        // Dates in this list are written day/month/year.
        for (Ad a : ads.values()) if (a.userId.equals(u.id)) list.add(adRow(a, DMY));
        Map<String, Object> r = ok(list.isEmpty() ? "No ads yet" : "Ad list");
        r.put("place_ad_list", list);
        return r;
    }

    synchronized Map<String, Object> editAd(Map<String, String> f) {
        Ad a = ads.get(f.getOrDefault("place_ad_id", ""));
        // The ad must belong to the user_id sent in the form.
        if (a == null || !a.userId.equals(f.get("user_id"))) return err("404", "Unknown ad");
        // Filled into a new Ad so a refused change leaves the stored ad as it was; the id, owner
        // and created time carry over.
        Ad changed = new Ad();
        String problem = fillAd(changed, f);
        if (problem != null) return err("400", problem);
        changed.id = a.id;
        changed.userId = a.userId;
        changed.created = a.created;
        changed.updated = LocalDateTime.now();
        ads.put(a.id, changed);
        return ok("Ad updated");
    }

    synchronized Map<String, Object> deleteAd(Map<String, String> f) {
        Ad a = ads.get(f.getOrDefault("place_ad_id", ""));
        if (a == null || !a.userId.equals(f.get("user_id"))) return err("404", "Unknown ad");
        ads.remove(a.id);
        return ok("Ad deleted");
    }

    /** Ads loading in the province, each with its provider's name, e-mail and phone. */
    synchronized Map<String, Object> searchProvider(Map<String, String> f, String token) {
        if (byToken(token) == null) return err("401", "Invalid token");
        String city = cityId(f.get("city_id"));
        if (city == null) return err("400", "Unknown city");
        List<Object> list = new ArrayList<>();
        for (Ad a : ads.values()) {
            User p = users.get(a.userId);
            // Ads whose owner record is missing or not signed up are skipped.
            if (p == null || !p.signedUp || !a.fromCity.equals(city)) continue;
            Map<String, Object> row = adRow(a, ISO);
            row.put("first_name", p.firstName);
            row.put("last_name", p.lastName);
            row.put("firm_name", p.firmName);
            // The e-mail is the username when it has the form of an address, and empty otherwise.
            row.put("email", isEmail(p.username) ? p.username : "");
            row.put("contact_no", p.phone);
            list.add(row);
        }
        Map<String, Object> r = ok(list.isEmpty() ? "No ads in this city" : "Provider list");
        r.put("search_provider", list);
        return r;
    }

    /** Loaders with a truck of the type (27 = any) in the province; 402 when the asker's plan has expired. */
    synchronized Map<String, Object> searchLoader(Map<String, String> f, String token, String base) {
        User asker = byToken(token);
        if (asker == null) return err("401", "Invalid token");
        // A plan that expires today still counts. From the next day on the answer is 402, with the
        // expiry date in the message, or "-" when none is set.
        if (asker.planExpire == null || asker.planExpire.isBefore(LocalDate.now())) {
            return err("402", "Your plan expired on " + (asker.planExpire == null ? "-" : asker.planExpire.format(ISO))
                    + ". Renew it to see the loaders.");
        }
        String city = cityId(f.get("city_id"));
        String truck = f.getOrDefault("truck_id", "");
        if (city == null) return err("400", "Unknown city");
        if (truckName(truck) == null) return err("400", "Unknown truck type");
        List<Object> list = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.signedUp || !"1".equals(u.userType)) continue;
            for (String[] t : u.trucks) {
                // Truck "27" matches every truck in the province.
                if (t[1].equals(city) && (truck.equals(ANY_TRUCK) || t[0].equals(truck))) {
                    list.add(map("user_id", u.id, "first_name", u.firstName, "last_name", u.lastName,
                            "firm_name", u.firmName, "contact_no", u.phone,
                            "truck_immarticulation", u.truckImmarticulation, "profile_picture", imagePath(u, base)));
                    // One row per loader, even when several of its trucks match.
                    break;
                }
            }
        }
        Map<String, Object> r = ok(list.isEmpty() ? "No loaders found" : "Loader list");
        r.put("search_loader", list);
        return r;
    }

    synchronized Map<String, Object> truckListInfo(Map<String, String> f) {
        // Looked up by user_id alone; no token is read.
        User u = users.get(f.getOrDefault("user_id", ""));
        if (u == null || !u.signedUp) return err("404", "Unknown user");
        List<Object> list = new ArrayList<>();
        for (String[] t : u.trucks) {
            // City id "6" gives PROVINCES[5], Ankara.
            list.add(map("truck_id", t[0], "name", truckName(t[0]), "city_id", t[1],
                    "cityName", PROVINCES[Integer.parseInt(t[1]) - 1]));
        }
        Map<String, Object> r = ok("Truck list");
        r.put("data", list);
        return r;
    }

    /** Picture bytes and type for /img/user/{id}/..., or null. */
    synchronized Object[] userImage(String userId) {
        User u = users.get(userId);
        return u == null || u.image == null ? null : new Object[]{u.image, u.imageType};
    }

    // ---- helpers -----------------------------------------------------------------------------

    private String fillAd(Ad a, Map<String, String> f) {
        a.from = date(f.get("from_date_of_loading"));
        a.to = date(f.get("to_date_of_loading"));
        if (a.from == null || a.to == null) return "Give both loading dates";
        if (a.to.isBefore(a.from)) return "The last loading date is before the first";
        a.placeOfLoading = f.getOrDefault("place_of_loading", "").trim();
        a.placeOfDelivery = f.getOrDefault("place_of_delivery", "").trim();
        if (a.placeOfLoading.isEmpty() || a.placeOfDelivery.isEmpty()) return "Give the places of loading and delivery";
        a.weight = f.getOrDefault("weight", "").trim();
        if (a.weight.isEmpty()) return "Give the weight";
        // Unit "1" is the default; only "1" and "2" pass.
        a.weightType = f.getOrDefault("weight_type", "1");
        if (!a.weightType.equals("1") && !a.weightType.equals("2")) return "Unknown weight unit";
        a.truckId = f.getOrDefault("truck", "");
        if (truckName(a.truckId) == null) return "Unknown truck type";
        a.fromCity = cityId(f.get("from_city_id"));
        a.toCity = cityId(f.get("to_city_id"));
        if (a.fromCity == null || a.toCity == null) return "Unknown city";
        a.details = f.getOrDefault("details", "");
        return null;
    }

    private Map<String, Object> adRow(Ad a, DateTimeFormatter dates) {
        // City names come from the ids, which fillAd has kept within 1..81.
        return map("place_ad_id", a.id, "user_id", a.userId,
                "from_date_of_loading", a.from.format(dates), "to_date_of_loading", a.to.format(dates),
                "place_of_loading", a.placeOfLoading, "place_of_delivery", a.placeOfDelivery,
                "weight", a.weight, "weight_type", a.weightType, "details", a.details,
                "truck_id", a.truckId, "truck_name", truckName(a.truckId),
                "from_city_id", a.fromCity, "from_city_name", PROVINCES[Integer.parseInt(a.fromCity) - 1],
                "to_city_id", a.toCity, "to_city_name", PROVINCES[Integer.parseInt(a.toCity) - 1],
                "created_date", a.created.format(STAMP), "updated_date", a.updated.format(STAMP));
    }

    private Map<String, Object> userDetail(User u, String base) {
        return map("user_id", u.id, "user_type", u.userType, "loader_type", u.loaderType,
                "username", u.username, "firm_name", u.firmName, "first_name", u.firstName, "last_name", u.lastName,
                "contact_person_name", (u.firstName + " " + u.lastName).trim(), "address", u.address,
                "no_of_commerce_reg", u.noOfCommerceReg, "city", u.city,
                "city_name", PROVINCES[Integer.parseInt(u.city) - 1], "contact_no", u.phone,
                "country_code", u.countryCode, "is_verified", "1", "verify_token", u.verifyToken,
                "no_of_trucks", u.noOfTrucks, "truck_immarticulation", u.truckImmarticulation,
                "user_token", u.token == null ? "" : u.token, "image_path", imagePath(u, base));
    }

    private Map<String, Object> planDetail(User u) {
        // Both plan dates are set by newPlan, which signup runs for every account.
        return map("id", u.planRowId, "user_id", u.id, "plan_id", u.planId, "plan_name", u.planName,
                "plan_price", u.planPrice, "currency_symbol", u.currencySymbol,
                "plan_purchase_date", u.planPurchase.format(ISO), "plan_expire_date", u.planExpire.format(ISO));
    }

    /**
     * Starts a one-month plan today, with the plan fields from the form; each field is empty when
     * it is not sent.
     */
    private void newPlan(User u, Map<String, String> f, LocalDate today) {
        u.planRowId = String.valueOf(nextPlan++);
        u.planId = f.getOrDefault("plan_id", "");
        u.planName = f.getOrDefault("plan_name", "");
        u.planPrice = f.getOrDefault("plan_price", "");
        u.currencySymbol = f.getOrDefault("currency_symbol", "");
        u.receiptData = f.getOrDefault("receipt_data", "");
        u.planPurchase = today;
        u.planExpire = today.plusMonths(1);
    }

    private String imagePath(User u, String base) {
        // Empty when the user has no picture.
        return u.image == null ? "" : base + "/img/user/" + u.id + "/" + u.imageVersion;
    }

    private void sendCode(User u) {
        // nextInt gives 0..999999 and %06d pads it to six digits, so 4217 becomes "004217". Each
        // call replaces the previous code and restarts its ten minutes.
        u.code = String.format("%06d", random.nextInt(1_000_000));
        u.codeIssued = System.currentTimeMillis();
        sms.add(new String[]{u.phone, "Your verification code is " + u.code});
        System.out.println("[SMS stand-in] to " + u.phone + ": Your verification code is " + u.code);
    }

    private Map<String, Object> withUserId(Map<String, Object> r, User u) {
        r.put("data", map("user_id", u.id));
        return r;
    }

    private void setPassword(User u, String password) {
        // A new salt each time a password is set.
        u.salt = randomHex(8);
        u.passwordHash = hash(u.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // SHA-256 of salt, colon and password as UTF-8, written as 64 lowercase hex
            // characters.
            return HexFormat.of().formatHex(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        // Two hex characters per byte: 8 bytes give 16 characters and 20 give 40.
        return HexFormat.of().formatHex(b);
    }

    private User byUsername(String username) {
        // Case is ignored, and records that have not signed up are skipped.
        for (User u : users.values()) if (u.signedUp && u.username.equalsIgnoreCase(username)) return u;
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.signedUp && u.phone.equals(phone)) return u;
        return null;
    }

    private User byToken(String token) {
        // A null or empty token finds no one, and a signed-out user's null token never equals a
        // real one.
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    /** Digits only; a 10-digit number (as the profile editor sends) gets the leading 0 back. */
    private static String phone(String s) {
        String d = s == null ? "" : s.replaceAll("[^0-9]", "");
        // Strips everything but digits, then puts the 0 back on exactly ten digits: "555 111 22
        // 33" gives "05551112233"; any other length is kept as it is.
        return d.length() == 10 ? "0" + d : d;
    }

    /** "1".."81" for a plate code given with or without a leading zero, else null. */
    private static String cityId(String s) {
        try {
            // Leading zeros and spaces are dropped, so " 06" gives "6"; "0", "82", text or null
            // give null.
            int n = Integer.parseInt(s == null ? "" : s.trim());
            return n >= 1 && n <= PROVINCES.length ? String.valueOf(n) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String truckName(String id) {
        // Null for an id that is not in TRUCKS.
        for (String[] t : TRUCKS) if (t[0].equals(id)) return t[1];
        return null;
    }

    private static LocalDate date(String s) {
        if (s == null) return null;
        // Patterns are tried in order; a value that none of them reads gives null.
        for (DateTimeFormatter fmt : new DateTimeFormatter[]{YMD_SLASH, ISO, DMY}) {
            try {
                return LocalDate.parse(s.trim(), fmt);
            } catch (RuntimeException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    private static boolean isEmail(String s) {
        // Text, one @, more text, a dot and more text, with no spaces anywhere.
        return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** A JSON number such as 27.0 as "27"; strings as they are. */
    private static String text(Object o) {
        // 27.0 gives "27", 27.5 stays "27.5", and null gives an empty string.
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : o.toString();
    }

    static Map<String, Object> ok(String message) {
        // The status travels as a string, here "200".
        return map("status", "200", "message", message);
    }

    static Map<String, Object> err(String status, String message) {
        return map("status", status, "message", message);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments alternate key and value; keys must be Strings, and the JSON output keeps their
        // order.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

}
