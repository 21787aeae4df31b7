package apiserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * The stand-in's stored data and its endpoints, one method per "group/action" (see call()).
 * Everything is computed from what is stored; the operator's data (categories, contests, cms pages,
 * units) comes from api-data.tsv beside this file.
 */
final class Api {
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    record Upload(String filename, String type, byte[] bytes) {}

    record Pair(int a, int b) {}

    record Img(int id, String url) {}

    record Cat(int id, String name, String image, String icon) {}

    /** A feed row: a post, or someone's repost of it. */
    record Item(Post post, Repost repost) {
        int order() {
            return repost != null ? repost.order : post.order;
        }
    }

    static final class User {
        int id;
        String password;
        final Map<String, String> f = new HashMap<>();
        final Map<String, String> social = new HashMap<>();
        final Set<String> devices = new HashSet<>();

        String get(String k) {
            return f.getOrDefault(k, "");
        }

        String name() {
            return get("fullname").isEmpty() ? get("username") : get("fullname");
        }
    }

    static final class Post {
        int id, user, order;
        long at;
        String type, title = "", description = "", category = "", time = "", location = "", lat = "", lng = "", contest = "";
        List<Img> images = new ArrayList<>();
        List<String[]> ingredients = new ArrayList<>();
        List<String> steps = new ArrayList<>(), tags = new ArrayList<>();
    }

    static final class Repost {
        int id, post, user, order;
        long at;
    }

    static final class Comment {
        int id, post, user;
        long at;
        String text;
    }

    static final class Follow {
        int id, from, to;
        boolean active;
    }

    static final class Note {
        int id, to, from, post, follow, order;
        long at;
        String type, text = "", request = "";
        boolean read;
    }

    static final class Contest {
        int id;
        long start, end;
        String name, description, image, first, second, third;
        final String[][] winners = new String[3][];
    }

    static final String[] USER_FIELDS = {"username", "email", "fullname", "mobile", "website", "location", "introduction",
            "notification", "image", "vibration", "is_privacy"};
    static final String[] SHARES = {"facebookshare", "twittershare", "tumblrshare", "googleshare"};
    static final String[] PROFILE = {"fullname", "mobile", "location", "website", "introduction"};
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.US);
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    final String base;
    long started;
    int seq, nextUser, nextPost, nextImg, nextComment, nextFollow, nextNote, nextRepost;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final List<Repost> reposts = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final Set<Pair> likes = new LinkedHashSet<>(), favs = new LinkedHashSet<>(), blocks = new LinkedHashSet<>(), reports = new HashSet<>();
    final Map<String, Object[]> files = new HashMap<>();
    final List<Cat> cats = new ArrayList<>();
    final List<Contest> contests = new ArrayList<>();
    final Map<String, String[]> cms = new HashMap<>();
    final Map<String, List<String>> units = new LinkedHashMap<>();

    Api(String base) {
        this.base = base;
        reset();
    }

    synchronized void reset() {
        started = System.currentTimeMillis();
        seq = nextUser = nextPost = nextImg = nextComment = nextFollow = nextNote = nextRepost = 0;
        for (Collection<?> c : List.of(users.values(), posts.values(), reposts, comments, follows, notes, likes, favs,
                blocks, reports, files.values(), cats, contests, cms.values(), units.values())) c.clear();
        loadData();
    }

    // ---- the operator's data ------------------------------------------------------------------

    private void loadData() {
        String text;
        try (InputStream in = Api.class.getResourceAsStream("api-data.tsv")) {
            Path beside = Path.of(System.getProperty("apiserver.data", "stubs/api-server/apiserver/api-data.tsv"));
            if (in != null) text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            else if (Files.exists(beside)) text = Files.readString(beside);
            else throw new IllegalStateException("api-data.tsv not found on the class path nor at " + beside.toAbsolutePath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String line : text.split("\r?\n")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] c = line.split("\t");
            switch (c[0]) {
                case "category" -> cats.add(new Cat(Integer.parseInt(c[1]), c[2], c[3], c[4]));
                case "unit" -> units.put(c[1], List.of(c[2].split(",")));
                case "cms" -> cms.put(c[1], new String[] {c[2], c[3]});
                case "contest" -> {
                    Contest k = new Contest();
                    k.id = Integer.parseInt(c[1]);
                    k.name = c[2];
                    k.description = c[3];
                    k.start = started + offset(c[4]);
                    k.end = started + offset(c[5]);
                    k.image = c[6];
                    k.first = c[7];
                    k.second = c[8];
                    k.third = c[9];
                    contests.add(k);
                }
                case "winner" -> contest(c[1]).winners[Integer.parseInt(c[2]) - 1] = new String[] {c[3], c[4], c[5]};
                default -> throw new IllegalStateException("api-data.tsv: unknown line " + line);
            }
        }
    }

    /** "-3d", "+2h", "90m" as milliseconds. */
    private static long offset(String s) {
        long n = Long.parseLong(s.substring(0, s.length() - 1).replace("+", ""));
        return n * switch (s.charAt(s.length() - 1)) {
            case 'd' -> 86_400_000L;
            case 'h' -> 3_600_000L;
            default -> 60_000L;
        };
    }

    /** An image reference of the data file (img:NAME or a full URL) as an absolute URL. */
    private String pic(String ref) {
        return ref == null || ref.isEmpty() ? "" : ref.startsWith("img:") ? base + "/img/" + ref.substring(4) + ".png" : ref;
    }

    // ---- dispatch -------------------------------------------------------------------------

    static Map<String, Object> error(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    synchronized Map<String, Object> call(String path, Map<String, String> p, Map<String, Upload> up) {
        try {
            checkToken(path, p);
            return switch (path) {
                case "user/signup" -> signup(p);
                case "user/login" -> login(p);
                case "user/checkuser" -> checkUser(p);
                case "user/loginviasocial" -> loginViaSocial(p);
                case "user/logout" -> logout(p);
                case "user/forgotpassword" -> forgotPassword(p);
                case "user/changepassword" -> changePassword(p);
                case "user/completeprofile" -> editProfile(p, up, true);
                case "user/editprofile" -> editProfile(p, up, false);
                case "user/cms" -> cms(p);
                case "user/update" -> update(p);
                case "user/privacy" -> privacy(p);
                case "user/sharesetting" -> shareSetting(p);
                case "user/deleteaccount" -> deleteAccount(p);
                case "user/profile" -> profile(p);
                case "user/momenthome" -> momentHome(p);
                case "user/recipehome" -> recipeHome(p);
                case "user/categoryrecipe" -> categoryRecipe(p);
                case "user/follow" -> follow(p);
                case "user/privacyfollow" -> privacyFollow(p);
                case "user/block" -> block(p);
                case "user/blocklist" -> blockList(p);
                case "user/followers" -> followers(p, true);
                case "user/followings" -> followers(p, false);
                case "user/list", "user/suggestedpeople", "user/popularpeople" -> people(p, path.substring(5));
                case "user/notifications" -> notifications(p, true);
                case "user/followingnotifications" -> notifications(p, false);
                case "recipe/details" -> details(p);
                case "recipe/suggestedrecipe" -> suggestedRecipe(p);
                case "recipe/addrecipe" -> addRecipe(p, up);
                case "recipe/editrecipe" -> editRecipe(p, up);
                case "recipe/deleterecipe" -> deleteRecipe(p);
                case "recipe/reportrecipe" -> reportRecipe(p);
                case "recipe/repostrecipe" -> repostRecipe(p);
                case "recipe/testyrecipe" -> tastyRecipes(p);
                case "recipe/unfavouriteallrecipe" -> unfavouriteAll(p);
                case "recipe/addmoment" -> addMoment(p, up);
                case "recipe/recipecommentlist", "recipe/momentcommentlist" -> commentList(p);
                case "recipe/recipecomment", "recipe/momentcomment" -> comment(p);
                case "recipe/deletecomment" -> deleteComment(p);
                case "recipe/likerecipe" -> like(p);
                case "recipe/favouriterecipe" -> favourite(p);
                case "recipe/likers" -> likers(p);
                case "recipe/category" -> ok("Success", "category", cats.stream()
                        .map(c -> obj("id", c.id(), "name", c.name(), "image", pic(c.image()), "icon", pic(c.icon()))).toList());
                case "recipe/trendingtag" -> ok("Success", "recipe", tagCounts().entrySet().stream().limit(10)
                        .map(e -> obj("name", e.getKey(), "count", e.getValue())).toList());
                case "recipe/tagsuggestion" -> ok("Success", "tags", new ArrayList<>(tagCounts().keySet()));
                case "recipe/discovertag" -> discoverTag(p);
                case "recipe/searchrecipe" -> searchRecipe(p);
                case "recipe/ingredientsunit" -> ok("Success", "Unit", units.entrySet().stream()
                        .map(e -> obj("name", e.getKey(), "quantity", e.getValue())).toList());
                case "contest/list" -> paged(p, "contest", contests.stream()
                        .sorted(Comparator.comparingLong((Contest c) -> -c.start)).toList(), this::contestJson, null);
                case "contest/contestrecipelist" -> contestRecipes(p);
                case "contest/contestwinner" -> contestWinner(p);
                default -> throw new Fail(404, "Unknown path " + path);
            };
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            return error(400, "Bad request: " + e.getMessage());
        }
    }

    /** encrypted_data must be encode(the user id sent), "0" when none is sent. */
    private void checkToken(String path, Map<String, String> p) {
        String token = p.getOrDefault("encrypted_data", "");
        if (path.equals("recipe/testyrecipe")) {
            // Here userid is the listed user; the token names the viewer, who is not sent otherwise.
            String viewer = users.keySet().stream().map(String::valueOf)
                    .filter(id -> ApiServer.encode(id).equals(token)).findFirst().orElse("0");
            if (!ApiServer.encode(viewer).equals(token)) throw new Fail(401, "Bad encrypted_data");
            p.put("viewer", viewer);
            return;
        }
        String id = p.getOrDefault("userid", p.getOrDefault("user_id", "0")).trim();
        if (!ApiServer.encode(id).equals(token)) throw new Fail(401, "Bad encrypted_data");
    }

    // ---- GET: files ---------------------------------------------------------------------------

    synchronized Object[] file(String path) {
        if (path.startsWith("/img/") && path.endsWith(".png")) return new Object[] {"image/png", ApiServer.png(path)};
        Matcher m = Pattern.compile("/recipe/(\\d+)").matcher(path);
        if (m.matches() && posts.containsKey(Integer.parseInt(m.group(1)))) {
            Post x = posts.get(Integer.parseInt(m.group(1)));
            StringBuilder h = new StringBuilder("<!doctype html><meta charset=utf-8><title>" + esc(x.title) + "</title><h1>"
                    + esc(x.title) + "</h1><p>by " + esc(users.get(x.user).name()) + "</p>");
            for (Img i : x.images) h.append("<img src=\"").append(i.url()).append("\" width=300>");
            h.append("<p>").append(esc(x.description)).append("</p><ul>");
            for (String[] g : x.ingredients) h.append("<li>").append(esc(g[0] + " " + g[1])).append("</li>");
            h.append("</ul><ol>");
            for (String s : x.steps) h.append("<li>").append(esc(s)).append("</li>");
            return new Object[] {"text/html; charset=utf-8", h.append("</ol>").toString().getBytes(StandardCharsets.UTF_8)};
        }
        return files.get(path);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Stores an uploaded photo and answers its absolute URL. */
    private String store(Upload u) {
        String ext = u.filename().matches(".*\\.[A-Za-z0-9]{2,5}") ? u.filename().replaceAll(".*\\.", "").toLowerCase()
                : u.type().endsWith("png") ? "png" : "jpg";
        String type = switch (ext) {
            case "png" -> "image/png";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            default -> "image/jpeg";
        };
        String path = "/uploads/" + (files.size() + 1) + "." + ext;
        files.put(path, new Object[] {type, u.bytes()});
        return base + path;
    }

    // ---- small helpers ------------------------------------------------------------------------

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> m = obj(kv);
        Map<String, Object> r = obj("code", 200, "message", message);
        r.putAll(m);
        return r;
    }

    static String yn(boolean b) {
        return b ? "y" : "n";
    }

    static String req(Map<String, String> p, String key) {
        String v = p.getOrDefault(key, "").trim();
        if (v.isEmpty()) throw new Fail(400, key + " is required");
        return v;
    }

    static int num(Map<String, String> p, String key, int def) {
        String v = p.getOrDefault(key, "").trim();
        try {
            return v.isEmpty() ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, key + " must be a number");
        }
    }

    private User user(String id) {
        try {
            User u = id == null ? null : users.get(Integer.parseInt(id.trim()));
            if (u != null) return u;
        } catch (NumberFormatException ignored) {
            // falls through to the failure below
        }
        throw new Fail(404, "Unknown user");
    }

    private User me(Map<String, String> p) {
        return user(p.get("userid"));
    }

    private Post post(String id) {
        try {
            Post x = id == null ? null : posts.get(Integer.parseInt(id.trim()));
            if (x != null) return x;
        } catch (NumberFormatException ignored) {
            // falls through to the failure below
        }
        throw new Fail(404, "No such recipe");
    }

    private Contest contest(String id) {
        return contests.stream().filter(c -> String.valueOf(c.id).equals(id == null ? "" : id.trim())).findFirst()
                .orElseThrow(() -> new Fail(404, "No such contest"));
    }

    private User byField(String key, String value) {
        return users.values().stream().filter(u -> u.get(key).equalsIgnoreCase(value)).findFirst().orElse(null);
    }

    private Cat cat(String id) {
        return cats.stream().filter(c -> String.valueOf(c.id()).equals(id)).findFirst().orElse(null);
    }

    private String ago(long t) {
        long s = (System.currentTimeMillis() - t) / 1000;
        if (s < 60) return "Just now";
        if (s < 3600) return s / 60 + " min ago";
        if (s < 86400) return s / 3600 + " hr ago";
        if (s < 7 * 86400) return s / 86400 + " days ago";
        return date(t);
    }

    private static String date(long t) {
        return DATE.format(Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()));
    }

    /** One page of rows; islast is "y" iff start + returned >= total. emptyFirst: 404 message for an empty first page. */
    private <T> Map<String, Object> paged(Map<String, String> p, String key, List<T> all, Function<T, Object> f, String emptyFirst) {
        int start = Math.max(0, num(p, "start", 0)), limit = num(p, "limit", 20);
        if (limit <= 0) limit = 20;
        List<Object> rows = new ArrayList<>();
        for (int i = start; i < Math.min(all.size(), start + limit); i++) rows.add(f.apply(all.get(i)));
        if (rows.isEmpty() && start == 0 && emptyFirst != null) throw new Fail(404, emptyFirst);
        return ok(rows.isEmpty() ? "No more data" : "Success", "islast", yn(start + rows.size() >= all.size()), key, rows);
    }

    // ---- users ----------------------------------------------------------------------------

    private User newUser(String username, String email) {
        User u = new User();
        u.id = ++nextUser;
        for (String k : USER_FIELDS) u.f.put(k, "");
        u.f.putAll(Map.of("username", username, "email", email, "notification", "y", "vibration", "y", "is_privacy", "n"));
        users.put(u.id, u);
        return u;
    }

    /** The signed-in user's object, as login answers it. */
    private Map<String, Object> userJson(User u) {
        Map<String, Object> m = obj("userid", u.id);
        for (String k : USER_FIELDS) m.put(k, u.get(k));
        return m;
    }

    /** A row of the people lists; isfollow is the viewer's follow state towards this user. */
    private Map<String, Object> userRow(User u, int viewer) {
        return obj("userid", u.id, "username", u.get("username"), "fullname", u.get("fullname"), "userimage", u.get("image"),
                "isdefaultfollower", "n", "isfollow", followState(viewer, u.id));
    }

    private void device(User u, Map<String, String> p) {
        String d = p.getOrDefault("device_id", "").trim();
        if (!d.isEmpty()) u.devices.add(d);
    }

    private Map<String, Object> signup(Map<String, String> p) {
        String name = req(p, "username"), email = req(p, "email"), password = req(p, "password");
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Fail(400, "Please enter a valid e-mail address");
        if (byField("username", name) != null) throw new Fail(409, "This username is already taken");
        if (byField("email", email) != null) throw new Fail(409, "This e-mail is already registered");
        User u = newUser(name, email);
        u.password = password;
        u.f.put("fullname", p.getOrDefault("fullname", "").trim());
        device(u, p);
        return ok("Signed up successfully", "User", userJson(u));
    }

    private Map<String, Object> login(Map<String, String> p) {
        String name = req(p, "username"), password = req(p, "password");
        User u = byField("username", name) != null ? byField("username", name) : byField("email", name);
        if (u == null) throw new Fail(404, "No account with this username");
        if (u.password == null || !u.password.equals(password)) throw new Fail(401, "Wrong password");
        device(u, p);
        return ok("Signed in successfully", "User", userJson(u));
    }

    private User bySocial(String type, String id) {
        return users.values().stream().filter(u -> id.equals(u.social.get(type))).findFirst().orElse(null);
    }

    private Map<String, Object> checkUser(Map<String, String> p) {
        User u = bySocial(req(p, "type"), req(p, "typeid"));
        if (u == null) return ok("No account yet", "isexists", "n");
        device(u, p);
        return ok("Account found", "isexists", "y", "User", userJson(u));
    }

    private Map<String, Object> loginViaSocial(Map<String, String> p) {
        String type = req(p, "type"), id = req(p, "typeid"), email = p.getOrDefault("email", "").trim();
        User u = bySocial(type, id);
        if (u == null && !email.isEmpty()) u = byField("email", email);
        if (u == null) {
            String seed = (email.isEmpty() ? p.getOrDefault("fullname", "") : email.replaceAll("@.*", ""))
                    .toLowerCase().replaceAll("[^a-z0-9._]", "");
            seed = seed.isEmpty() ? "user" : seed;
            String name = seed;
            for (int k = 2; byField("username", name) != null; k++) name = seed + k;
            u = newUser(name, email);
            u.f.put("fullname", p.getOrDefault("fullname", "").trim());
        }
        if (u.get("image").isEmpty()) u.f.put("image", p.getOrDefault("imageurl", "").trim());
        u.social.put(type, id);
        device(u, p);
        return ok("Signed in successfully", "User", userJson(u));
    }

    private Map<String, Object> logout(Map<String, String> p) {
        User u = user(p.get("user_id"));
        u.devices.remove(p.getOrDefault("device_id", ""));
        return ok("Signed out");
    }

    private Map<String, Object> forgotPassword(Map<String, String> p) {
        String email = req(p, "email");
        if (byField("email", email) == null) throw new Fail(404, "No account with this e-mail address");
        return ok("A link to reset your password has been sent to " + email);
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        User u = me(p);
        String old = req(p, "oldpassword"), pw = req(p, "newpassword");
        if (u.password == null || !u.password.equals(old)) throw new Fail(401, "Your current password is wrong");
        u.password = pw;
        return ok("Password changed");
    }

    private Map<String, Object> editProfile(Map<String, String> p, Map<String, Upload> up, boolean complete) {
        User u = me(p);
        if (complete) req(p, "mobile");
        for (String k : PROFILE) if (p.containsKey(k)) u.f.put(k, p.get(k).trim());
        if (up.containsKey("photo")) u.f.put("image", store(up.get("photo")));
        return ok(complete ? "Profile completed" : "Profile updated", "User", userJson(u));
    }

    private Map<String, Object> cms(Map<String, String> p) {
        String[] page = cms.get(req(p, "pagename"));
        if (page == null) throw new Fail(404, "No such page");
        return ok("Success", "Cms", obj("title", page[0], "content", page[1]));
    }

    private Map<String, Object> update(Map<String, String> p) {
        User u = me(p);
        for (String k : List.of("notification", "vibration", SHARES[0], SHARES[1], SHARES[2], SHARES[3], PROFILE[0], PROFILE[1],
                PROFILE[2], PROFILE[3], PROFILE[4])) {
            if (p.containsKey(k)) u.f.put(k, p.get(k).trim());
        }
        return ok("Settings updated", "User", userJson(u));
    }

    private Map<String, Object> privacy(Map<String, String> p) {
        User u = me(p);
        String v = req(p, "is_privacy");
        if (!v.equals("y") && !v.equals("n")) throw new Fail(400, "is_privacy must be y or n");
        u.f.put("is_privacy", v);
        return ok(v.equals("y") ? "Your account is now private" : "Your account is now public", "is_privacy", v);
    }

    private Map<String, Object> shareSetting(Map<String, String> p) {
        User u = me(p);
        Map<String, Object> r = ok("Success");
        for (String k : SHARES) r.put(k, yn(u.get(k).equals("y")));
        return r;
    }

    private Map<String, Object> deleteAccount(Map<String, String> p) {
        int id = me(p).id;
        users.remove(id);
        new ArrayList<>(posts.values()).stream().filter(x -> x.user == id).forEach(x -> dropPost(x.id));
        reposts.removeIf(r -> r.user == id);
        comments.removeIf(c -> c.user == id);
        follows.removeIf(f -> f.from == id || f.to == id);
        notes.removeIf(n -> n.to == id || n.from == id);
        for (Set<Pair> s : List.of(likes, favs, reports)) s.removeIf(x -> x.a() == id);
        blocks.removeIf(b -> b.a() == id || b.b() == id);
        return ok("Your account has been deleted");
    }

    // ---- follow and block -------------------------------------------------------------------

    private Follow followOf(int from, int to) {
        return follows.stream().filter(f -> f.from == from && f.to == to).findFirst().orElse(null);
    }

    /** "y" following, "p" request pending, "n" not. */
    private String followState(int from, int to) {
        Follow f = followOf(from, to);
        return f == null ? "n" : f.active ? "y" : "p";
    }

    private boolean blockedEither(int a, int b) {
        return blocks.contains(new Pair(a, b)) || blocks.contains(new Pair(b, a));
    }

    private void notify(int to, int from, String type, int post, int follow, String text) {
        if (to == from) return;
        Note n = new Note();
        n.id = ++nextNote;
        n.to = to;
        n.from = from;
        n.type = type;
        n.post = post;
        n.follow = follow;
        n.text = text;
        n.request = type.equals("followyouprivacy") ? "p" : "";
        n.at = System.currentTimeMillis();
        n.order = ++seq;
        notes.add(n);
    }

    private Map<String, Object> follow(Map<String, String> p) {
        User me = me(p), to = user(p.get("touserid"));
        if (me == to) throw new Fail(400, "You can't follow yourself");
        if (blockedEither(me.id, to.id)) throw new Fail(403, "You can't follow this user");
        Follow f = followOf(me.id, to.id);
        if (f != null) {
            follows.remove(f);
            notes.removeIf(n -> n.follow == f.id);
            return ok(f.active ? "You unfollowed " : "You cancelled your follow request to ", "isfollow", "n");
        }
        Follow n = new Follow();
        n.id = ++nextFollow;
        n.from = me.id;
        n.to = to.id;
        n.active = !to.get("is_privacy").equals("y");
        follows.add(n);
        notify(to.id, me.id, n.active ? "followyou" : "followyouprivacy", 0, n.id, "");
        return n.active ? ok("You are now following " + to.name(), "isfollow", "y")
                : ok("Follow request sent to " + to.name(), "isfollow", "p");
    }

    private Map<String, Object> privacyFollow(Map<String, String> p) {
        User me = me(p);
        String accepted = req(p, "is_accepted"), fid = p.getOrDefault("followid", "").trim(), from = p.getOrDefault("fromuserid", "").trim();
        Follow f = follows.stream().filter(x -> x.to == me.id && !x.active
                && (String.valueOf(x.id).equals(fid) || fid.isEmpty() && String.valueOf(x.from).equals(from))).findFirst()
                .orElseThrow(() -> new Fail(404, "No such follow request"));
        boolean yes = accepted.equals("y");
        notes.stream().filter(n -> n.follow == f.id && n.type.equals("followyouprivacy")).forEach(n -> n.request = yn(yes));
        if (yes) {
            f.active = true;
            notify(f.from, me.id, "followyouaccepted", 0, f.id, "");
        } else {
            follows.remove(f);
        }
        return ok(yes ? "Request accepted" : "Request rejected", "follow_request", yn(yes));
    }

    private Map<String, Object> block(Map<String, String> p) {
        User me = me(p), to = user(p.get("touserid"));
        if (me == to) throw new Fail(400, "You can't block yourself");
        Pair b = new Pair(me.id, to.id);
        if (blocks.remove(b)) return ok("You unblocked " + to.name(), "isblock", "n");
        blocks.add(b);
        follows.removeIf(f -> f.from == me.id && f.to == to.id || f.from == to.id && f.to == me.id);
        return ok("You blocked " + to.name(), "isblock", "y");
    }

    private Map<String, Object> blockList(Map<String, String> p) {
        User me = me(p);
        return ok("Success", "block", blocks.stream().filter(b -> b.a() == me.id)
                .map(b -> userRow(users.get(b.b()), me.id)).toList());
    }

    /** user/followers (key "followers") and user/followings (key "following") of touserid. */
    private Map<String, Object> followers(Map<String, String> p, boolean ofUser) {
        User me = me(p), of = user(p.getOrDefault("touserid", p.get("userid")));
        List<User> list = follows.stream().filter(f -> f.active && (ofUser ? f.to : f.from) == of.id)
                .map(f -> users.get(ofUser ? f.from : f.to)).filter(u -> !blockedEither(me.id, u.id)).toList();
        Map<String, Object> r = paged(p, ofUser ? "followers" : "following", list, u -> userRow(u, me.id), null);
        r.put(ofUser ? "totalfollowers" : "totalfollowings", list.size());
        return r;
    }

    /** user/list (all people, key "followers"), suggestedpeople and popularpeople (key "suggested"). */
    private Map<String, Object> people(Map<String, String> p, String which) {
        User me = me(p);
        String q = p.getOrDefault("search", "").trim().toLowerCase();
        List<User> list = users.values().stream().filter(u -> u != me && !blockedEither(me.id, u.id))
                .filter(u -> q.isEmpty() || (u.get("username") + "\n" + u.get("fullname") + "\n" + u.get("email")).toLowerCase().contains(q))
                .collect(Collectors.toCollection(ArrayList::new));
        Map<Integer, Long> fans = follows.stream().filter(f -> f.active).collect(Collectors.groupingBy(f -> f.to, Collectors.counting()));
        Comparator<User> popular = Comparator.comparingLong(u -> -fans.getOrDefault(u.id, 0L));
        if (which.equals("popularpeople")) list.sort(popular.thenComparingInt(u -> u.id));
        if (which.equals("suggestedpeople")) {
            // people I don't follow yet, those followed by the people I follow first
            list.removeIf(u -> !followState(me.id, u.id).equals("n"));
            Comparator<User> mutual = Comparator.comparingLong(u -> -follows.stream()
                    .filter(f -> f.active && f.to == u.id && followState(me.id, f.from).equals("y")).count());
            list.sort(mutual.thenComparing(popular).thenComparingInt(u -> -u.id));
        }
        return paged(p, which.equals("list") ? "followers" : "suggested", list, u -> userRow(u, me.id),
                q.isEmpty() ? null : "No user found");
    }

    // ---- notifications ------------------------------------------------------------------------

    private String noteText(Note n, boolean mine) {
        Post x = posts.get(n.post);
        String whose = mine ? "your" : users.get(n.to).name() + "'s";
        String what = x == null ? "" : " " + x.type + (x.title.isEmpty() ? "" : " \"" + x.title + "\"");
        return switch (n.type) {
            case "followyou" -> "started following " + (mine ? "you" : users.get(n.to).name());
            case "followyouprivacy" -> mine ? "wants to follow you" : "started following " + users.get(n.to).name();
            case "followyouaccepted" -> "accepted " + whose + " follow request";
            case "likepost", "likemomment" -> "liked " + whose + what;
            case "commentpost", "commentmomment" -> "commented on " + whose + what + ": " + n.text;
            default -> n.text;
        };
    }

    private Map<String, Object> noteJson(Note n, boolean mine) {
        User from = users.get(n.from);
        Post x = posts.get(n.post);
        return obj("notificationid", n.id, "message", noteText(n, mine), "postid", x == null ? "" : x.id, "title", x == null ? "" : x.title,
                "postimage", x == null || x.images.isEmpty() ? "" : x.images.get(0).url(), "timestamp", ago(n.at),
                "username", from.get("username"), "userimage", from.get("image"), "fromid", from.id, "type", n.type,
                "read", yn(n.read), "follow_request", n.request, "follow_id", n.follow == 0 ? "" : n.follow);
    }

    /** "notifications": the acts aimed at me; "followingnotifications": the acts of the people I follow. */
    private Map<String, Object> notifications(Map<String, String> p, boolean mine) {
        User me = me(p);
        List<Note> list = notes.stream()
                .filter(n -> mine ? n.to == me.id : n.to != me.id && followState(me.id, n.from).equals("y")
                        && (!n.type.equals("followyouprivacy") || n.request.equals("y")))
                .filter(n -> !blockedEither(me.id, n.from) && (n.post == 0 || sees(me.id, posts.get(n.post))))
                .sorted(Comparator.comparingInt(n -> -n.order)).toList();
        Map<String, Object> r = paged(p, "notification", list, n -> noteJson(n, mine), null);
        if (mine) list.forEach(n -> n.read = true);
        return r;
    }

    // ---- posts ----------------------------------------------------------------------------

    /** Whether the viewer may see the post: not blocked either way, and the author public, followed or the viewer. */
    private boolean sees(int viewer, Post x) {
        return x.user == viewer || !blockedEither(viewer, x.user)
                && (!users.get(x.user).get("is_privacy").equals("y") || followState(viewer, x.user).equals("y"));
    }

    private long count(Set<Pair> s, int post) {
        return s.stream().filter(x -> x.b() == post).count();
    }

    /** The recipe object of api.md section 10; moment=true gives the moment feed's string thumb. */
    private Map<String, Object> postJson(Item it, int viewer, boolean moment) {
        Post x = it.post();
        Repost r = it.repost();
        User a = users.get(x.user), rp = r == null ? null : users.get(r.user);
        Cat c = cat(x.category);
        List<String> thumbs = x.images.stream().map(Img::url).toList();
        return obj("id", x.id, "type", x.type, "userid", a.id, "fullname", a.get("fullname"), "username", a.get("username"),
                "userimage", a.get("image"), "userlocation", a.get("location"), "title", x.title,
                "category", c == null ? "" : c.name(), "category_id", x.category, "categoryicon", c == null ? "" : pic(c.icon()),
                "description", x.description, "time", x.time, "recipelocation", x.location, "latitude", x.lat, "longitude", x.lng,
                "likecount", count(likes, x.id), "commentcount", comments.stream().filter(m -> m.post == x.id).count(),
                "repostcount", reposts.stream().filter(m -> m.post == x.id).count(),
                "islike", yn(likes.contains(new Pair(viewer, x.id))), "isfavourite", yn(favs.contains(new Pair(viewer, x.id))),
                "posteddate", ago(r == null ? x.at : r.at), "is_repost", yn(r != null),
                "repost_user_id", rp == null ? "" : rp.id, "repost_user_name", rp == null ? "" : rp.name(),
                "repost_user_image", rp == null ? "" : rp.get("image"), "main_recipe_id", x.id,
                "contest_id", x.contest, "tags", x.tags,
                "image", x.images.stream().map(i -> obj("id", i.id(), "image", i.url())).toList(),
                "thumb", moment ? (thumbs.isEmpty() ? "" : thumbs.get(0)) : thumbs,
                "ingredients", x.ingredients.stream().map(g -> obj("name", g[0], "quantity", g[1])).toList(),
                "steps", IntStream.range(0, x.steps.size()).mapToObj(n -> obj("step", x.steps.get(n), "number", n + 1)).toList());
    }

    private static Item item(Post x) {
        return new Item(x, null);
    }

    private List<Item> newestFirst(Stream<Item> s) {
        return s.sorted(Comparator.comparingInt(i -> -i.order())).toList();
    }

    private Stream<Post> visibleRecipes(int viewer) {
        return posts.values().stream().filter(x -> x.type.equals("recipe") && sees(viewer, x));
    }

    /** Home: every recipe the viewer may see, and the reposts made by the viewer and the people they follow. */
    private Map<String, Object> recipeHome(Map<String, String> p) {
        int me = me(p).id;
        List<Item> feed = newestFirst(Stream.concat(visibleRecipes(me).map(Api::item), reposts.stream()
                .filter(r -> (r.user == me || followState(me, r.user).equals("y")) && sees(me, posts.get(r.post)))
                .map(r -> new Item(posts.get(r.post), r))));
        return paged(p, "recipe", feed, i -> postJson(i, me, false), "No recipes yet");
    }

    private Map<String, Object> momentHome(Map<String, String> p) {
        int me = me(p).id;
        List<Item> feed = newestFirst(posts.values().stream().filter(x -> x.type.equals("moment") && sees(me, x)).map(Api::item));
        return paged(p, "moment", feed, i -> postJson(i, me, true), null);
    }

    private Map<String, Object> categoryRecipe(Map<String, String> p) {
        int me = me(p).id;
        String id = req(p, "categoryid");
        return paged(p, "recipe", newestFirst(visibleRecipes(me).filter(x -> x.category.equals(id)).map(Api::item)),
                i -> postJson(i, me, false), "No recipes in this category yet");
    }

    private Map<String, Object> discoverTag(Map<String, String> p) {
        int me = me(p).id;
        String tag = req(p, "tag").replaceFirst("^#", "");
        return paged(p, "recipe", newestFirst(visibleRecipes(me).filter(x -> x.tags.stream().anyMatch(tag::equalsIgnoreCase))
                .map(Api::item)), i -> postJson(i, me, false), "No recipes with #" + tag);
    }

    private Map<String, Object> searchRecipe(Map<String, String> p) {
        int me = me(p).id;
        String k = req(p, "keyword").toLowerCase();
        return paged(p, "recipe", newestFirst(visibleRecipes(me).filter(x -> {
            Cat c = cat(x.category);
            User a = users.get(x.user);
            return String.join("\n", x.title, x.description, String.join(" ", x.tags), c == null ? "" : c.name(),
                    a.get("username"), a.get("fullname")).toLowerCase().contains(k);
        }).map(Api::item)), i -> postJson(i, me, false), "No recipes found for " + k);
    }

    /** Tag name -> number of recipes carrying it, most used first. */
    private Map<String, Long> tagCounts() {
        Map<String, String> spelling = new LinkedHashMap<>();
        Map<String, Long> n = new HashMap<>();
        posts.values().forEach(x -> x.tags.forEach(t -> {
            spelling.putIfAbsent(t.toLowerCase(), t);
            n.merge(t.toLowerCase(), 1L, Long::sum);
        }));
        Map<String, Long> out = new LinkedHashMap<>();
        n.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .forEach(e -> out.put(spelling.get(e.getKey()), e.getValue()));
        return out;
    }

    private Map<String, Object> profile(Map<String, String> p) {
        User me = me(p), t = user(p.getOrDefault("touserid", p.get("userid")));
        boolean mine = me == t;
        boolean open = mine || !blocks.contains(new Pair(t.id, me.id))
                && (!t.get("is_privacy").equals("y") || followState(me.id, t.id).equals("y"));
        List<Item> items = !open ? List.of() : newestFirst(Stream.concat(
                posts.values().stream().filter(x -> x.user == t.id).map(Api::item),
                reposts.stream().filter(r -> r.user == t.id && sees(me.id, posts.get(r.post))).map(r -> new Item(posts.get(r.post), r))));
        Map<String, Object> r = paged(p, "recipe", items, i -> postJson(i, me.id, false), null);
        Map<String, Object> u = userJson(t);
        if (!mine) {
            u.remove("email");
            u.remove("mobile");
        }
        r.putAll(obj("totalfollowers", follows.stream().filter(f -> f.active && f.to == t.id).count(),
                "totalfollowings", follows.stream().filter(f -> f.active && f.from == t.id).count(),
                "totalrecipe", posts.values().stream().filter(x -> x.user == t.id).count(),
                "ismyprofile", yn(mine), "isfollow", mine ? "n" : followState(me.id, t.id),
                "isblock", yn(blocks.contains(new Pair(me.id, t.id))), "User", u));
        return r;
    }

    private Map<String, Object> details(Map<String, String> p) {
        int me = me(p).id;
        Post x = post(p.getOrDefault("recipeid", p.get("recipe_id")));
        if (!sees(me, x)) throw new Fail(403, "This recipe is not visible to you");
        return ok("Success", "recipe", List.of(postJson(item(x), me, false)));
    }

    /** Always code 200: other people's recipes, most liked first. */
    private Map<String, Object> suggestedRecipe(Map<String, String> p) {
        int me = me(p).id;
        List<Post> list = visibleRecipes(me).filter(x -> x.user != me)
                .sorted(Comparator.comparingLong((Post x) -> -count(likes, x.id)).thenComparingInt(x -> -x.id)).toList();
        return paged(p, "recipe", list, x -> obj("id", x.id, "image", x.images.isEmpty() ? "" : x.images.get(0).url(),
                "title", x.title, "link", base + "/recipe/" + x.id, "description", x.description), null);
    }

    private Post newPost(User u, String type) {
        Post x = new Post();
        x.user = u.id;
        x.type = type;
        return x;
    }

    /** Stores a new post once it is valid: recipes and moments share one id sequence. */
    private Post save(Post x) {
        x.id = ++nextPost;
        x.at = System.currentTimeMillis();
        x.order = ++seq;
        posts.put(x.id, x);
        return x;
    }

    private Img image(Upload u) {
        return new Img(++nextImg, store(u));
    }

    /** Applies the recipe fields that are present (addrecipe and editrecipe send the same names). */
    @SuppressWarnings("unchecked")
    private void recipeFields(Post x, Map<String, String> p) {
        if (p.containsKey("name")) x.title = req(p, "name");
        if (p.containsKey("categoryid")) {
            String c = p.get("categoryid").trim();
            if (!c.isEmpty() && cat(c) == null) throw new Fail(400, "Unknown category " + c);
            x.category = c;
        }
        if (p.containsKey("description")) x.description = p.get("description").trim();
        if (p.containsKey("location")) x.location = p.get("location").trim();
        x.lat = p.getOrDefault("latitude", p.getOrDefault("lattitude", x.lat)).trim();
        x.lng = p.getOrDefault("longitude", x.lng).trim();
        if (!p.getOrDefault("preparetime", "").isBlank()) {
            x.time = p.get("preparetime").trim();
        } else if (p.containsKey("hour") || p.containsKey("minutes")) {
            int h = num(p, "hour", 0), m = num(p, "minutes", 0);
            x.time = ((h > 0 ? h + " hr " : "") + (m > 0 || h == 0 ? m + " min" : "")).trim();
        }
        if (p.containsKey("ingredients")) {
            x.ingredients = new ArrayList<>();
            for (Object o : jsonList(p.get("ingredients"), "ingredients")) {
                Map<String, Object> g = (Map<String, Object>) o;
                x.ingredients.add(new String[] {String.valueOf(g.getOrDefault("name", "")), String.valueOf(g.getOrDefault("quantity", ""))});
            }
        }
        if (p.containsKey("steps")) {
            x.steps = new ArrayList<>(); // kept in array order and numbered 1..n: the numbers sent are unreliable
            for (Object o : jsonList(p.get("steps"), "steps")) {
                Map<String, Object> s = (Map<String, Object>) o;
                x.steps.add(String.valueOf(s.getOrDefault("description", s.getOrDefault("step", ""))));
            }
        }
        if (p.containsKey("tags") || p.containsKey("description")) {
            Set<String> seen = new HashSet<>();
            List<String> tags = new ArrayList<>();
            List<String> found = new ArrayList<>(List.of(p.getOrDefault("tags", String.join(",", x.tags)).split(",")));
            Matcher m = Pattern.compile("#([\\p{L}\\p{N}_]+)").matcher(x.description);
            while (m.find()) found.add(m.group(1));
            for (String t : found) {
                t = t.trim().replaceFirst("^#", "");
                if (!t.isEmpty() && seen.add(t.toLowerCase())) tags.add(t);
            }
            x.tags = tags;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> jsonList(String text, String key) {
        if (text.isBlank()) return List.of();
        try {
            return (List<Object>) ApiServer.parseJson(text);
        } catch (RuntimeException e) {
            throw new Fail(400, key + " must be a JSON array");
        }
    }

    private Map<String, Object> addRecipe(Map<String, String> p, Map<String, Upload> up) {
        User u = me(p);
        req(p, "name");
        Post x = newPost(u, "recipe");
        String contest = p.getOrDefault("contest_id", p.getOrDefault("contestid", "")).trim();
        if (!contest.isEmpty()) {
            Contest c = contest(contest);
            long now = System.currentTimeMillis();
            if (now < c.start || now >= c.end) throw new Fail(400, "The contest " + c.name + " is not open for entries");
            x.contest = contest;
        }
        recipeFields(x, p);
        for (int n = 1; n <= 4; n++) if (up.containsKey("photo" + n)) x.images.add(image(up.get("photo" + n)));
        save(x);
        return ok("Recipe successfully posted", "recipeid", x.id, "recipe", List.of(postJson(item(x), u.id, false)));
    }

    private Post own(Map<String, String> p) {
        User u = me(p);
        Post x = post(p.get("recipeid"));
        if (x.user != u.id) throw new Fail(403, "This is not your recipe");
        return x;
    }

    /** Per slot N: photoN_id alone deletes that image, with photoN replaces it, photoN alone fills slot N. */
    private Map<String, Object> editRecipe(Map<String, String> p, Map<String, Upload> up) {
        Post x = own(p);
        recipeFields(x, p);
        Img[] slots = new Img[4];
        for (int i = 0; i < Math.min(4, x.images.size()); i++) slots[i] = x.images.get(i);
        for (int n = 1; n <= 4; n++) {
            String id = p.getOrDefault("photo" + n + "_id", "").trim();
            Upload file = up.get("photo" + n);
            int at = n - 1;
            for (int i = 0; i < 4 && !id.isEmpty(); i++) if (slots[i] != null && String.valueOf(slots[i].id()).equals(id)) at = i;
            if (file != null) slots[at] = image(file);
            else if (!id.isEmpty() && slots[at] != null && String.valueOf(slots[at].id()).equals(id)) slots[at] = null;
        }
        x.images = new ArrayList<>();
        for (Img i : slots) if (i != null) x.images.add(i);
        return ok("Recipe successfully updated", "recipe", List.of(postJson(item(x), x.user, false)));
    }

    private void dropPost(int id) {
        posts.remove(id);
        reposts.removeIf(r -> r.post == id);
        comments.removeIf(c -> c.post == id);
        notes.removeIf(n -> n.post == id);
        for (Set<Pair> s : List.of(likes, favs, reports)) s.removeIf(x -> x.b() == id);
    }

    private Map<String, Object> deleteRecipe(Map<String, String> p) {
        dropPost(own(p).id);
        return ok("Recipe deleted");
    }

    private Map<String, Object> reportRecipe(Map<String, String> p) {
        User u = me(p);
        Post x = post(p.get("recipeid"));
        if (x.user == u.id) throw new Fail(400, "You can't report your own post");
        if (!reports.add(new Pair(u.id, x.id))) throw new Fail(409, "You have already reported this post");
        return ok("Thank you, the post has been reported");
    }

    private Map<String, Object> repostRecipe(Map<String, String> p) {
        User u = me(p);
        Post x = post(p.get("recipeid"));
        if (x.user == u.id) throw new Fail(400, "You can't repost your own recipe");
        if (reposts.stream().anyMatch(r -> r.user == u.id && r.post == x.id)) throw new Fail(409, "You have already reposted this recipe");
        Repost r = new Repost();
        r.id = ++nextRepost;
        r.post = x.id;
        r.user = u.id;
        r.at = System.currentTimeMillis();
        r.order = ++seq;
        reposts.add(r);
        return ok("Reposted", "repostcount", reposts.stream().filter(m -> m.post == x.id).count());
    }

    /** Favourites of userid (the listed user); islike/isfavourite are the viewer's, known from the token. */
    private Map<String, Object> tastyRecipes(Map<String, String> p) {
        User of = me(p);
        int viewer = Integer.parseInt(p.get("viewer"));
        List<Pair> list = new ArrayList<>(favs);
        Collections.reverse(list);
        List<Item> items = list.stream().filter(f -> f.a() == of.id && sees(viewer, posts.get(f.b())))
                .map(f -> item(posts.get(f.b()))).toList();
        return paged(p, "recipe", items, i -> postJson(i, viewer, false), null);
    }

    private Map<String, Object> unfavouriteAll(Map<String, String> p) {
        int me = me(p).id;
        favs.removeIf(f -> f.a() == me);
        return ok("All tasty recipes cleared");
    }

    private Map<String, Object> addMoment(Map<String, String> p, Map<String, Upload> up) {
        User u = me(p);
        Post x = newPost(u, "moment");
        x.title = p.getOrDefault("name", "").trim();
        if (x.title.isEmpty() && !up.containsKey("photo")) throw new Fail(400, "name or photo is required");
        if (up.containsKey("photo")) x.images.add(image(up.get("photo")));
        save(x);
        return ok("Moment successfully posted", "momentid", x.id);
    }

    // ---- comments, likes, favourites -------------------------------------------------------

    private Map<String, Object> commentJson(Comment c) {
        User u = users.get(c.user);
        return obj("userid", u.id, "commentid", c.id, "username", u.get("username"), "fullname", u.get("fullname"),
                "userimage", u.get("image"), "comment", c.text,
                "commenttime", CLOCK.format(Instant.ofEpochMilli(c.at).atZone(ZoneId.systemDefault())), "commentdate", ago(c.at));
    }

    private Map<String, Object> commentList(Map<String, String> p) {
        int me = me(p).id;
        Post x = post(p.get("recipeid"));
        if (!sees(me, x)) throw new Fail(403, "This post is not visible to you");
        return paged(p, "comment", comments.stream().filter(c -> c.post == x.id).toList(), this::commentJson, null);
    }

    private Map<String, Object> comment(Map<String, String> p) {
        User u = me(p);
        Post x = post(p.get("recipeid"));
        String text = p.getOrDefault("comment", "");
        if (text.isBlank()) throw new Fail(400, "comment is required");
        if (!sees(u.id, x)) throw new Fail(403, "This post is not visible to you");
        Comment c = new Comment();
        c.id = ++nextComment;
        c.post = x.id;
        c.user = u.id;
        c.text = text;
        c.at = System.currentTimeMillis();
        comments.add(c);
        notify(x.user, u.id, x.type.equals("moment") ? "commentmomment" : "commentpost", x.id, 0, text.trim());
        return ok("Comment posted", "comment", commentJson(c));
    }

    private Map<String, Object> deleteComment(Map<String, String> p) {
        User u = me(p);
        String id = req(p, "commentid");
        Comment c = comments.stream().filter(m -> String.valueOf(m.id).equals(id)).findFirst()
                .orElseThrow(() -> new Fail(404, "No such comment"));
        if (c.user != u.id && posts.get(c.post).user != u.id) throw new Fail(403, "You can't delete this comment");
        comments.remove(c);
        return ok("Comment deleted");
    }

    /** A non-empty message means liked now, an empty one unliked. */
    private Map<String, Object> like(Map<String, String> p) {
        User u = me(p);
        Post x = post(p.get("recipeid"));
        Pair k = new Pair(u.id, x.id);
        boolean on = !likes.remove(k);
        if (on) {
            if (!sees(u.id, x)) throw new Fail(403, "This post is not visible to you");
            likes.add(k);
            notify(x.user, u.id, x.type.equals("moment") ? "likemomment" : "likepost", x.id, 0, "");
        } else {
            notes.removeIf(n -> n.from == u.id && n.post == x.id && n.type.startsWith("like"));
        }
        return ok(on ? "You liked this " + x.type : "", "islike", yn(on), "likecount", count(likes, x.id));
    }

    /** A non-empty message means a tasty recipe now, an empty one removed. */
    private Map<String, Object> favourite(Map<String, String> p) {
        User u = me(p);
        Post x = post(p.get("recipeid"));
        Pair k = new Pair(u.id, x.id);
        boolean on = !favs.remove(k);
        if (on) favs.add(k);
        return ok(on ? "Added to your tasty recipes" : "", "isfavourite", yn(on));
    }

    private Map<String, Object> likers(Map<String, String> p) {
        int me = me(p).id;
        Post x = post(p.getOrDefault("recipe_id", p.get("recipeid")));
        List<Pair> list = new ArrayList<>(likes);
        Collections.reverse(list);
        List<User> who = list.stream().filter(l -> l.b() == x.id && !blockedEither(me, l.a())).map(l -> users.get(l.a())).toList();
        Map<String, Object> r = paged(p, "users", who, u -> obj("id", u.id, "username", u.get("username"),
                "fullname", u.get("fullname"), "image", u.get("image"), "isfollow", followState(me, u.id)), null);
        r.put("likecount", count(likes, x.id));
        return r;
    }

    // ---- contests -------------------------------------------------------------------------

    private List<Post> entries(Contest c) {
        return posts.values().stream().filter(x -> x.contest.equals(String.valueOf(c.id))).toList();
    }

    private Map<String, Object> contestJson(Contest c) {
        long now = System.currentTimeMillis();
        return obj("id", c.id, "name", c.name, "description", c.description, "startdate", date(c.start), "enddate", date(c.end),
                "image", pic(c.image), "firstprize", pic(c.first), "secondprize", pic(c.second), "thirdprize", pic(c.third),
                "is_start", yn(now >= c.start), "total_recipes", String.valueOf(entries(c).size()),
                "startin", (c.start - now) / 1000, "endin", (c.end - now) / 1000);
    }

    private Map<String, Object> contestRecipes(Map<String, String> p) {
        int me = me(p).id;
        Contest c = contest(p.get("contestid"));
        Comparator<Post> order = Comparator.comparingInt(x -> -x.order);
        if (p.getOrDefault("like_filter", "n").equals("y")) order = Comparator.comparingLong((Post x) -> -count(likes, x.id)).thenComparing(order);
        List<Item> list = entries(c).stream().filter(x -> sees(me, x)).sorted(order).map(Api::item).toList();
        return paged(p, "recipe", list, i -> postJson(i, me, false), null);
    }

    /** Winners once ended: named in the data file, else the most liked entries' authors. */
    private Map<String, Object> contestWinner(Map<String, String> p) {
        me(p);
        Contest c = contest(p.get("contestid"));
        Map<String, Object> m = contestJson(c);
        if (System.currentTimeMillis() >= c.end) {
            List<Post> ranked = entries(c).stream()
                    .sorted(Comparator.comparingLong((Post x) -> -count(likes, x.id)).thenComparingInt(x -> x.order)).toList();
            String[] keys = {"first_winner", "second_winner", "third_winner"};
            for (int i = 0; i < 3; i++) {
                String[] w = c.winners[i];
                User u = w != null ? byField("username", w[0]) : i < ranked.size() ? users.get(ranked.get(i).user) : null;
                if (u != null) m.put(keys[i], obj("userimage", u.get("image"), "fullname", u.get("fullname"), "username", u.get("username")));
                else if (w != null) m.put(keys[i], obj("userimage", pic(w[2]), "fullname", w[1], "username", w[0]));
            }
        }
        return ok("Success", "contest", m);
    }
}
