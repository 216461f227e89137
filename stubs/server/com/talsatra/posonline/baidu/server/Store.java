// Stand-in for the tracking service's database, used by StubServer: users (accounts with
// sub-users), vehicles with their newest fix and track, sent commands, and the named places that
// reverse geocoding answers. Seeded from seed.txt (format described there).
package com.talsatra.posonline.baidu.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Not thread-safe by itself: StubServer handles one request at a time per store. */
public final class Store {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Where main finds the seed when it is not on the class path (relative to the project root). */
    public static final String SEED_FILE = "stubs/server/com/talsatra/posonline/baidu/server/seed.txt";

    public static final class User {
        public int id, parentId;
        public String login, password, name, title, contact, phone, address, type, created;
    }

    public static final class Vehicle {
        public int id, holdId, type;
        public String name, code, sim, state, alarm, created, expires, contactMan, contactPhone, devicePwd, remark;
        /** NaN: the device reports none (Object_Tracks then gives an empty mileage). */
        public double mileage;
        public Fix fix;
        public final List<Fix> track = new ArrayList<>();

        public boolean online() {
            return !"offline".equals(state);
        }

        public boolean started() {
            return "started".equals(state);
        }

        public boolean alarmed() {
            return !alarm.isEmpty();
        }

        public String statusText() {
            String text = started() ? "在线,点火" : online() ? "在线,熄火" : "离线";
            return alarmed() ? text + "," + alarm : text;
        }
    }

    public record Fix(double lon, double lat, int speed, int direct, LocalDateTime time) {
        /** The server received each fix three seconds after the device took it. */
        public LocalDateTime received() {
            return time.plusSeconds(3);
        }
    }

    public record Place(String name, double lon, double lat) {
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Vehicle> vehicles = new LinkedHashMap<>();
    public final List<Place> places = new ArrayList<>();
    /** Commands accepted by Directive.aspx, as "objectId|cmdType|info". */
    public final List<String> commands = new ArrayList<>();

    /** A store from seed.txt: from the class path, else from the file at {@link #SEED_FILE}. */
    public static Store seed() throws IOException {
        InputStream resource = Store.class.getResourceAsStream("seed.txt");
        try (InputStream in = resource != null ? resource
                : Files.newInputStream(Path.of(System.getProperty("stubserver.seed", SEED_FILE)))) {
            return read(in);
        }
    }

    public static Store read(InputStream in) throws IOException {
        Store store = new Store();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "user" -> {
                    User u = new User();
                    u.id = Integer.parseInt(f[1]);
                    u.parentId = Integer.parseInt(f[2]);
                    u.login = f[3];
                    u.password = f[4];
                    u.name = f[5];
                    u.title = f[6];
                    u.contact = f[7];
                    u.phone = f[8];
                    u.address = f[9];
                    u.type = f[10];
                    u.created = f[11];
                    store.users.put(u.id, u);
                }
                case "vehicle" -> {
                    Vehicle v = new Vehicle();
                    v.id = Integer.parseInt(f[1]);
                    v.holdId = Integer.parseInt(f[2]);
                    v.name = f[3];
                    v.code = f[4];
                    v.sim = f[5];
                    v.type = Integer.parseInt(f[6]);
                    v.state = f[7];
                    v.alarm = f[8];
                    v.fix = new Fix(Double.parseDouble(f[9]), Double.parseDouble(f[10]), Integer.parseInt(f[11]),
                            Integer.parseInt(f[12]), LocalDateTime.parse(f[13], TIME));
                    v.mileage = Double.parseDouble(f[14]);
                    v.created = f[15];
                    v.expires = f[16];
                    v.contactMan = f[17];
                    v.contactPhone = f[18];
                    v.devicePwd = f[19];
                    v.remark = f[20];
                    store.vehicles.put(v.id, v);
                }
                case "track" -> {
                    String[] start = f[3].split(",");
                    store.makeTrack(store.vehicles.get(Integer.parseInt(f[1])), LocalDateTime.parse(f[2], TIME),
                            Double.parseDouble(start[0]), Double.parseDouble(start[1]), Integer.parseInt(f[4]));
                }
                case "place" -> store.places.add(new Place(f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3])));
                default -> throw new IOException("seed: unknown record " + line);
            }
        }
        return store;
    }

    /**
     * Points evenly spaced in time from {@code start} to the vehicle's fix, along the line from
     * the start point to its position with a small sideways bend; the last point is the fix.
     */
    private void makeTrack(Vehicle v, LocalDateTime start, double lon0, double lat0, int points) {
        Fix end = v.fix;
        long step = Duration.between(start, end.time()).getSeconds() / (points - 1);
        double prevLon = lon0, prevLat = lat0;
        for (int i = 0; i < points - 1; i++) {
            double t = (double) i / (points - 1);
            double bend = 0.002 * Math.sin(i * 0.8);
            double lon = lon0 + (end.lon() - lon0) * t + bend;
            double lat = lat0 + (end.lat() - lat0) * t - bend;
            int speed = i % 10 == 0 ? 0 : 20 + (i * 37) % 60;
            v.track.add(new Fix(lon, lat, speed, bearing(prevLon, prevLat, lon, lat), start.plusSeconds(step * i)));
            prevLon = lon;
            prevLat = lat;
        }
        v.track.add(end);
    }

    /** Degrees clockwise from north, 0..359. */
    static int bearing(double lon1, double lat1, double lon2, double lat2) {
        double dx = (lon2 - lon1) * Math.cos(Math.toRadians(lat1));
        double degrees = Math.toDegrees(Math.atan2(dx, lat2 - lat1));
        return (int) Math.round(degrees + 360) % 360;
    }

    /** A new newest fix for a vehicle (as a device report would bring); it joins the track. */
    public synchronized void addFix(int vehicleId, double lon, double lat, int speed, int direct, LocalDateTime time) {
        Vehicle v = vehicles.get(vehicleId);
        v.fix = new Fix(lon, lat, speed, direct, time);
        v.track.add(v.fix);
    }

    /** The user of that login name whose password is {@code pwd}, raw or as upper-case hex MD5. */
    public User login(String login, String pwd) {
        for (User u : users.values()) {
            if (u.login.equals(login) && pwd != null
                    && (pwd.equals(u.password) || pwd.equalsIgnoreCase(md5(u.password)))) {
                return u;
            }
        }
        return null;
    }

    public User byLogin(String login) {
        return users.values().stream().filter(u -> u.login.equalsIgnoreCase(login)).findFirst().orElse(null);
    }

    /** True when {@code holdId} is the user itself or one of its sub-users at any depth. */
    public boolean reaches(User user, int holdId) {
        for (User u = users.get(holdId); u != null; u = users.get(u.parentId)) {
            if (u.id == user.id) {
                return true;
            }
        }
        return false;
    }

    public List<Vehicle> vehiclesOf(User user) {
        return vehicles.values().stream().filter(v -> reaches(user, v.holdId)).toList();
    }

    /** The vehicle of that id if the user may see it, else null. */
    public Vehicle vehicle(User user, String id) {
        Vehicle v = vehicles.get(toInt(id, -1));
        return v != null && reaches(user, v.holdId) ? v : null;
    }

    public List<User> subUsers(int holdId) {
        return users.values().stream().filter(u -> u.parentId == holdId).toList();
    }

    public User addUser(String login, String password, String contact, String phone) {
        User u = new User();
        u.id = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        u.login = login;
        u.password = password;
        u.name = login;
        u.title = login;
        u.contact = contact;
        u.phone = phone;
        u.address = "";
        u.type = "1";
        u.created = LocalDateTime.now().format(TIME);
        users.put(u.id, u);
        return u;
    }

    /** The name of the place nearest to the point. */
    public String nearestPlace(double lon, double lat) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : places) {
            double dx = (p.lon() - lon) * Math.cos(Math.toRadians(lat));
            double distance = dx * dx + (p.lat() - lat) * (p.lat() - lat);
            if (distance < bestDistance) {
                best = p;
                bestDistance = distance;
            }
        }
        return best == null ? "" : best.name();
    }

    public static int toInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** Upper-case hex MD5 of the UTF-8 bytes, as the client's PosOnline.MD5Encode means it. */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
