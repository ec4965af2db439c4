package com.synetec.evderio.server;

import com.evderio.vip.utils.RSA;
import com.synetec.evderio.webservice.AbstractWebService;
import com.synetec.evderio.webservice.ParamParser;

import java.io.InputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the product's backend database: the in-memory rows of the stand-in server, seeded
 * from standin/seed.dat through the webservice's ParamParser. Each table is a list of rows
 * (maps whose keys are the JSON names the app reads); users get an RSA key pair on first use.
 */
public final class Store {

    /** Keys whose values are money or coin amounts: always held as Double. */
    private static final Set<String> DOUBLES = new HashSet<>(Arrays.asList(
            "yjcoin", "bonus", "awardcoin", "bcounter", "acounter", "lastBonus", "shoppingcoin",
            "freezespcoin", "freezegold", "tax", "price", "freight", "amount", "money", "faceValue",
            "received", "poundage", "spcoin", "extra"));

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<Object, RSA.KeyHolder> keys = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String base = "";

    public Store(InputStream seed) {
        Map<String, Object> parsed = new ParamParser().parseFromInputStream(seed);
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Object> e : parsed.entrySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            if (e.getValue() instanceof List) {
                for (Object o : (List<?>) e.getValue()) {
                    rows.add(normalize(new LinkedHashMap<>(cast(o)), now));
                }
            } else if (e.getValue() instanceof Map) {
                rows.add(normalize(new LinkedHashMap<>(cast(e.getValue())), now));
            }
            tables.put(e.getKey(), rows);
        }
    }

    /**
     * Amounts become Double; a date field given as a whole number is that many days from now, one
     * given as "yyyy-MM-dd HH:mm:ss" is read as such.
     */
    private static Map<String, Object> normalize(Map<String, Object> row, long now) {
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            if (DOUBLES.contains(k) && v instanceof Number) {
                e.setValue(((Number) v).doubleValue());
            } else if (k.endsWith("date") || k.endsWith("Date") || k.endsWith("time") || k.endsWith("Time")) {
                if (v instanceof Integer) {
                    e.setValue(new Date(now + (Integer) v * 86400000L));
                } else if (v instanceof String) {
                    e.setValue(parseDate((String) v));
                }
            }
        }
        return row;
    }

    private static Date parseDate(String s) {
        try {
            synchronized (DATE_FORMAT) {
                return DATE_FORMAT.parse(s);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad date in seed: " + s);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    public String getBase() {
        return base;
    }

    void setBase(String base) {
        this.base = base;
    }

    /** An absolute address of a static file, e.g. url("images/goods1.png"). */
    public String url(Object file) {
        return file == null ? null : base + "/static/" + file;
    }

    public List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(table, rows);
        }
        return rows;
    }

    public Map<String, Object> find(String table, Object id) {
        return first(table, "id", id);
    }

    /** The first row whose key equals value (numbers compared by value). */
    public Map<String, Object> first(String table, String key, Object value) {
        List<Map<String, Object>> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows(table)) {
            if (same(row.get(key), value)) {
                found.add(row);
            }
        }
        return found;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Adds the row with the next free id and returns it. */
    public Map<String, Object> insert(String table, Map<String, Object> row) {
        long id = 0;
        for (Map<String, Object> r : rows(table)) {
            id = Math.max(id, lng(r.get("id")));
        }
        row.put("id", id + 1);
        rows(table).add(row);
        return row;
    }

    public static double num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        return o == null || o.toString().isEmpty() ? 0 : Double.parseDouble(o.toString());
    }

    public static long lng(Object o) {
        return (long) num(o);
    }

    /** Adds delta to an amount of the row. */
    public static double add(Map<String, Object> row, String key, double delta) {
        double value = Math.round((num(row.get(key)) + delta) * 100) / 100d;
        row.put(key, value);
        return value;
    }

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** A page of rows as DataGrid {rows, total, totalPage}; pageNo counts from 1. */
    public static Map<String, Object> page(List<?> rows, int pageNo, int pageSize) {
        int size = pageSize <= 0 ? AbstractWebService.DEFAULT_PAGE_SIZE : pageSize;
        int from = Math.max(pageNo - 1, 0) * size;
        List<?> part = from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
        return map("rows", new ArrayList<>(part), "total", rows.size(), "totalPage", (rows.size() + size - 1) / size);
    }

    public static boolean between(Object date, Date start, Date end) {
        if (!(date instanceof Date)) {
            return start == null && end == null;
        }
        Date d = (Date) date;
        return (start == null || !d.before(start)) && (end == null || !d.after(end));
    }

    public Map<String, Object> user(Object id) {
        return find("users", id);
    }

    /** A user found by user name, mobile or email. */
    public Map<String, Object> userByAccount(String account) {
        for (String key : new String[]{"uname", "mobile", "email"}) {
            Map<String, Object> user = first("users", key, account);
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    public Map<String, Object> wallet(Object userid) {
        Map<String, Object> wallet = find("wallets", userid);
        if (wallet == null && user(userid) != null) {
            wallet = map("id", lng(userid), "yjcoin", 0d, "awardcoin", 0d, "shoppingcoin", 0d,
                    "freezespcoin", 0d, "freezegold", 0d, "extraFlag", 0, "tax", 0d);
            rows("wallets").add(wallet);
        }
        return wallet;
    }

    private RSA.KeyHolder keys(Object userid) {
        Long id = lng(userid);
        RSA.KeyHolder holder = keys.get(id);
        if (holder == null) {
            holder = RSA.generateKeyPair();
            keys.put(id, holder);
        }
        return holder;
    }

    public String publicKey(Object userid) {
        return keys(userid).getPublicKey();
    }

    /** Decrypts what the app encrypted with the user's public key; null when it cannot. */
    public String decrypt(Object userid, String ciphertext) {
        if (ciphertext == null) {
            return null;
        }
        try {
            return RSA.decrypt(ciphertext, keys(userid).getPrivateKey());
        } catch (RSA.RSAException e) {
            return null;
        }
    }

    /** Makes a six-digit code for the target (a mobile or an email) and keeps it. */
    public String sendCode(String target) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, code);
        System.out.println("[stand-in] verification code for " + target + ": " + code);
        return code;
    }

    /** The last code sent to the target, as a test or the console reads it. */
    public String lastCode(String target) {
        return codes.get(target);
    }

    /** True once for the code last sent to the target. */
    public boolean checkCode(String target, String code) {
        if (code != null && target != null && code.equals(codes.get(target))) {
            codes.remove(target);
            return true;
        }
        return false;
    }

    public Map<String, Object> rule() {
        List<Map<String, Object>> rules = rows("rules");
        return rules.isEmpty() ? new HashMap<>() : rules.get(0);
    }

    public double rule(String key) {
        return num(rule().get(key));
    }
}
