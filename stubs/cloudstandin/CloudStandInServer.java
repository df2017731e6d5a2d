// Stand-in for the cloud services the app talks to and that can't be reached here: Google Classroom, Google Drive,
// Gmail and Dropbox. A small HTTP server on 127.0.0.1 answers just the calls the app makes, with the services' own
// JSON shapes, over what it was given and what was stored:
//  - Classroom courses.list, courses.students.list, userProfiles.guardians.list: from the JSON file it is given,
//    {"courses": [Course], "students": [Student with courseId], "guardians": [Guardian with studentId],
//     "dropboxAccount": {"given_name", "surname", "email"}} (Classroom's resource shapes);
//  - Drive files.list (q, spaces, fields, pageToken), files.create (metadata only, or an upload: media, multipart or
//    resumable) and files.get (metadata, or alt=media) over <folder>/drive (each file: <id> and <id>.json);
//  - Gmail users.messages.send: each raw message is saved as <folder>/gmail/<n>.eml;
//  - Dropbox oauth2/token (the sign-in that the com.dropbox.core.android.Auth stand-in asks; the tokens it issues are
//    the only ones the Dropbox calls accept), files/list_folder, files/download, files/upload, files/create_folder_v2,
//    files/get_metadata and users/get_current_account over <folder>/dropbox.
// The clients are the real libraries: the system property cloud.rootUrl (this server's root URL, rootUrl()) points
// the Classroom, Drive and Gmail builders (setRootUrl) and the Dropbox client (Requestor below) here.
// Start: java -cp <class path> cloudstandin.CloudStandInServer <port, 0 for a free one> <given.json> <folder>
package cloudstandin;

import com.dropbox.core.http.StandardHttpRequestor;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class CloudStandInServer {

    static final JsonFactory JSON = JacksonFactory.getDefaultInstance();

    private final HttpServer server;
    private final Map<String, Object> given;
    private final File drive, gmail, dropbox, tokens;
    private final Map<String, Map<String, Object>> uploads = new HashMap<>();

    /** Starts serving on 127.0.0.1:port (0: a free port); givenJson may be null (nothing given). */
    public CloudStandInServer(int port, File givenJson, File folder) throws IOException {
        given = givenJson == null ? new GenericJson() : JSON.fromInputStream(new FileInputStream(givenJson), GenericJson.class);
        drive = new File(folder, "drive");
        gmail = new File(folder, "gmail");
        dropbox = new File(folder, "dropbox");
        tokens = new File(folder, "dropbox-tokens");
        drive.mkdirs();
        gmail.mkdirs();
        dropbox.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CloudStandInServer s = new CloudStandInServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("cloud.rootUrl=" + s.rootUrl());
    }

    /** The Dropbox client's requestor: each request goes to rootUrl instead of https://(Dropbox host)/; null keeps Dropbox's hosts. */
    public static class Requestor extends StandardHttpRequestor {
        private final String rootUrl;

        public Requestor(String rootUrl) {
            super(Config.DEFAULT_INSTANCE);
            this.rootUrl = rootUrl;
        }

        @Override
        protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException {
            // Cuts the scheme and host from each Dropbox URL, so requests that Dropbox splits
            // between its API and content hosts all reach rootUrl here.
            return super.prepRequest(rootUrl == null ? url : rootUrl + url.substring(url.indexOf('/', 8) + 1), headers, streaming);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            // The Google clients gzip what they send.
            byte[] body = readAll("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody());
            if (path.startsWith("/v1/")) {
                classroom(ex, path.substring(4).split("/"), query);
            } else if (path.startsWith("/drive/v3/files") || path.startsWith("/upload/drive/v3/files")) {
                drive(ex, path, query, body);
            } else if (path.matches("/gmail/v1/users/[^/]+/messages/send")) {
                String raw = (String) JSON.fromInputStream(new ByteArrayInputStream(body), GenericJson.class).get("raw");
                // Ids here are the count of saved messages, and threadId repeats the id, whereas
                // Gmail returns opaque ids of its own.
                String id = String.valueOf(gmail.list().length + 1);
                Files.write(new File(gmail, id + ".eml").toPath(), Base64.getUrlDecoder().decode(raw.replace("=", "")));
                sendJson(ex, 200, map("id", id, "threadId", id, "labelIds", Collections.singletonList("SENT")));
            } else if (path.equals("/oauth2/token")) {
                // Any token request gets a new token, with no check of code, client or secret as
                // Dropbox makes, and the tokens never expire.
                String token = "sl." + UUID.randomUUID().toString().replace("-", "");
                Files.write(tokens.toPath(), (token + "\n").getBytes(StandardCharsets.UTF_8),
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
                sendJson(ex, 200, map("access_token", token, "token_type", "bearer", "uid", "1", "account_id", accountId()));
            } else if (path.startsWith("/2/")) {
                dropbox(ex, path.substring(3), body);
            } else {
                googleError(ex, 404, "Not found: " + path);
            }
        } catch (IllegalArgumentException e) {
            googleError(ex, 400, e.getMessage());
        } catch (Exception e) {
            googleError(ex, 500, e.toString());
        }
    }

    // ---------------------------------------------------------------- Classroom

    @SuppressWarnings("unchecked")
    private void classroom(HttpExchange ex, String[] p, Map<String, String> query) throws IOException {
        List<Object> found = new ArrayList<>();
        String key;
        // Filters such as studentId, teacherId or courseStates are ignored here, unlike Classroom,
        // so every given course is listed.
        if (p.length == 1 && p[0].equals("courses")) {
            key = "courses";
            found.addAll(givenList("courses"));
        } else if (p.length == 3 && p[0].equals("courses") && p[2].equals("students")) {
            // A course id that matches no student gives an empty list here, where Classroom
            // answers 404 for a course that does not exist.
            key = "students";
            for (Object s : givenList("students")) {
                if (p[1].equals(((Map<String, Object>) s).get("courseId"))) found.add(s);
            }
        } else if (p.length == 3 && p[0].equals("userProfiles") && p[2].equals("guardians")) {
            key = "guardians";
            // The student is named by user id or e-mail address.
            List<Object> ids = new ArrayList<>(Collections.singletonList(p[1]));
            for (Object s : givenList("students")) {
                Map<String, Object> profile = (Map<String, Object>) ((Map<String, Object>) s).get("profile");
                if (profile != null && p[1].equals(profile.get("emailAddress"))) ids.add(((Map<String, Object>) s).get("userId"));
            }
            for (Object g : givenList("guardians")) {
                if (ids.contains(((Map<String, Object>) g).get("studentId"))) found.add(g);
            }
        } else {
            googleError(ex, 404, "Requested entity was not found.");
            return;
        }
        sendJson(ex, 200, page(found, key, query, 30));
    }

    @SuppressWarnings("unchecked")
    private List<Object> givenList(String key) {
        Object list = given.get(key);
        return list == null ? new ArrayList<>() : (List<Object>) list;
    }

    /** One page of a list: pageToken is the index to start at, pageSize 0 or absent means defaultSize. */
    private static Map<String, Object> page(List<?> all, String key, Map<String, String> query, int defaultSize) {
        // Page tokens here are plain start indexes, such as "30" after a first page of 30, while
        // the real services hand out opaque tokens.
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int size = query.containsKey("pageSize") && Integer.parseInt(query.get("pageSize")) > 0 ? Integer.parseInt(query.get("pageSize")) : defaultSize;
        int end = Math.min(all.size(), start + size);
        Map<String, Object> result = map(key, new ArrayList<>(all.subList(Math.min(start, end), end)));
        if (end < all.size()) result.put("nextPageToken", String.valueOf(end));
        return result;
    }

    // ---------------------------------------------------------------- Drive

    @SuppressWarnings("unchecked")
    private void drive(HttpExchange ex, String path, Map<String, String> query, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        String id = path.replaceFirst("^/(upload/)?drive/v3/files/?", "");
        if (path.startsWith("/upload/") && query.containsKey("upload_id")) {
            // A resumable upload's content, whole or in chunks (Content-Range: bytes a-b/total or bytes */total).
            Map<String, Object> upload = uploads.get(query.get("upload_id"));
            ((ByteArrayOutputStream) upload.get("content")).write(body);
            int received = ((ByteArrayOutputStream) upload.get("content")).size();
            String total = ex.getRequestHeaders().getFirst("Content-Range").replaceFirst(".*/", "");
            if (!total.equals("*") && received >= Long.parseLong(total)) {
                uploads.remove(query.get("upload_id"));
                sendJson(ex, 200, fields(createDriveFile((Map<String, Object>) upload.get("metadata"),
                        ((ByteArrayOutputStream) upload.get("content")).toByteArray(), (String) upload.get("type")), (String) upload.get("fields")));
            } else {
                if (received > 0) ex.getResponseHeaders().add("Range", "bytes=0-" + (received - 1));
                ex.sendResponseHeaders(308, -1);
                ex.close();
            }
        } else if (method.equals("POST") && path.startsWith("/upload/")) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String uploadType = query.get("uploadType");
            if ("resumable".equals(uploadType)) {
                String uploadId = UUID.randomUUID().toString();
                uploads.put(uploadId, map("metadata", body.length == 0 ? new GenericJson() : parse(body), "content", new ByteArrayOutputStream(),
                        "type", ex.getRequestHeaders().getFirst("X-Upload-Content-Type"), "fields", query.get("fields")));
                ex.getResponseHeaders().add("Location", rootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                ex.sendResponseHeaders(200, -1);
                ex.close();
            } else if ("multipart".equals(uploadType)) {
                // multipart/related: the metadata part (JSON), then the media part.
                String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
                String[] parts = new String(body, StandardCharsets.ISO_8859_1).split("\r?\n?--" + Pattern.quote(boundary));
                String[] meta = parts[1].split("\r?\n\r?\n", 2);
                String[] media = parts[2].split("\r?\n\r?\n", 2);
                String mediaType = media[0].replaceFirst("(?is).*content-type:\\s*([^\r\n]+).*", "$1");
                sendJson(ex, 200, fields(createDriveFile(parse(meta[1].getBytes(StandardCharsets.ISO_8859_1)),
                        media[1].getBytes(StandardCharsets.ISO_8859_1), mediaType), query.get("fields")));
            } else {
                sendJson(ex, 200, fields(createDriveFile(new GenericJson(), body, type), query.get("fields")));
            }
        } else if (method.equals("POST") && id.isEmpty()) {
            sendJson(ex, 200, fields(createDriveFile(parse(body), null, null), query.get("fields")));
        } else if (method.equals("GET") && id.isEmpty()) {
            List<Map<String, Object>> files = new ArrayList<>();
            for (String name : sortedNames(drive)) {
                if (!name.endsWith(".json")) continue;
                Map<String, Object> file = parse(Files.readAllBytes(new File(drive, name).toPath()));
                if (matches(file, query.get("q"))) files.add(file);
            }
            Map<String, Object> result = page(files, "files", query, 100);
            String fileFields = query.get("fields") == null ? null : !query.get("fields").contains("files(") ? "*"
                    : query.get("fields").replaceFirst(".*files\\(([^)]*)\\).*", "$1");
            List<Object> shown = new ArrayList<>();
            for (Object file : (List<Object>) result.get("files")) shown.add(fields((Map<String, Object>) file, fileFields));
            result.put("files", shown);
            sendJson(ex, 200, result);
        } else if (method.equals("GET") && new File(drive, id + ".json").exists()) {
            if ("media".equals(query.get("alt"))) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(new File(drive, id).toPath()));
            } else {
                sendJson(ex, 200, fields(parse(Files.readAllBytes(new File(drive, id + ".json").toPath())), query.get("fields")));
            }
        } else {
            googleError(ex, 404, "File not found: " + id + ".");
        }
    }

    /** Stores a new Drive file (content null: metadata only, e.g. a folder) and returns its metadata. */
    private Map<String, Object> createDriveFile(Map<String, Object> metadata, byte[] content, String type) throws IOException {
        String[] names = sortedNames(drive);
        // Ids are sequential, such as f00000001 and then f00000002, taken from the last sorted
        // name in the drive folder, while Drive issues opaque random ids.
        String id = String.format("f%08d", names.length == 0 ? 1 : Integer.parseInt(names[names.length - 1].replaceAll("\\D", "")) + 1);
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("kind", "drive#file");
        file.put("id", id);
        file.put("name", metadata.containsKey("name") ? metadata.get("name") : "Untitled");
        file.put("mimeType", metadata.containsKey("mimeType") ? metadata.get("mimeType") : type != null ? type : "application/octet-stream");
        file.put("parents", metadata.containsKey("parents") ? metadata.get("parents") : Collections.singletonList("root"));
        file.put("trashed", false);
        file.put("createdTime", timestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        if (content != null) {
            file.put("size", String.valueOf(content.length));
            Files.write(new File(drive, id).toPath(), content);
        }
        Files.write(new File(drive, id + ".json").toPath(), JSON.toByteArray(file));
        return file;
    }

    private static final Pattern TERM = Pattern.compile("\\s*(?:(\\w+)\\s*(=|!=|contains)\\s*(true|false|'((?:[^'\\\\]|\\\\.)*)')"
            + "|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents)\\s*");

    /** Drive's query language, as far as the app uses it: terms joined by "and". */
    private static boolean matches(Map<String, Object> file, String q) {
        if (q == null) return true;
        for (String term : q.split("(?i)\\s+and\\s+")) {
            Matcher m = TERM.matcher(term);
            if (!m.matches()) throw new IllegalArgumentException("Invalid Value: " + term);
            if (m.group(5) != null) {
                if (!((List<?>) file.get("parents")).contains(m.group(5).replaceAll("\\\\(.)", "$1"))) return false;
                continue;
            }
            String actual = String.valueOf(file.get(m.group(1)));
            String wanted = m.group(4) != null ? m.group(4).replaceAll("\\\\(.)", "$1") : m.group(3);
            boolean hit = m.group(2).equals("contains") ? actual.contains(wanted) : actual.equals(wanted);
            if (hit == m.group(2).equals("!=")) return false;
        }
        return true;
    }

    /** The "fields" selection over one file: null gives Drive's default fields. */
    private static Map<String, Object> fields(Map<String, Object> file, String fields) {
        // Only top-level names are picked, so a nested selection such as owners(emailAddress) is
        // not applied as Drive would apply it.
        List<String> names = Arrays.asList((fields == null ? "kind,id,name,mimeType" : fields).split("\\s*,\\s*"));
        if (names.contains("*")) return file;
        Map<String, Object> shown = new LinkedHashMap<>();
        for (String name : names) {
            if (file.containsKey(name.trim())) shown.put(name.trim(), file.get(name.trim()));
        }
        return shown;
    }

    // ---------------------------------------------------------------- Dropbox

    @SuppressWarnings("unchecked")
    private void dropbox(HttpExchange ex, String route, byte[] body) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        List<String> issued = tokens.exists() ? Files.readAllLines(tokens.toPath()) : new ArrayList<>();
        if (auth == null || !issued.contains(auth.replaceFirst("^Bearer ", ""))) {
            dropboxError(ex, 401, "invalid_access_token/", map(".tag", "invalid_access_token"));
            return;
        }
        String argHeader = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
        Map<String, Object> arg = argHeader != null ? parse(argHeader.getBytes(StandardCharsets.UTF_8))
                : body.length == 0 || new String(body, StandardCharsets.UTF_8).trim().equals("null") ? new GenericJson() : parse(body);
        String path = arg.get("path") == null ? "" : (String) arg.get("path");
        File file = resolve(path);
        switch (route) {
            case "users/get_current_account": {
                Map<String, Object> account = given.containsKey("dropboxAccount") ? (Map<String, Object>) given.get("dropboxAccount") : new GenericJson();
                String givenName = String.valueOf(account.getOrDefault("given_name", ""));
                String surname = String.valueOf(account.getOrDefault("surname", ""));
                sendJson(ex, 200, map("account_id", accountId(),
                        "name", map("given_name", givenName, "surname", surname, "familiar_name", givenName,
                                "display_name", (givenName + " " + surname).trim(),
                                "abbreviated_name", (givenName.isEmpty() ? "" : givenName.substring(0, 1)) + (surname.isEmpty() ? "" : surname.substring(0, 1))),
                        "email", String.valueOf(account.getOrDefault("email", "")), "email_verified", true, "disabled", false,
                        "locale", "en", "referral_link", rootUrl() + "referrals", "is_paired", false,
                        "account_type", map(".tag", "basic"),
                        "root_info", map(".tag", "user", "root_namespace_id", "1", "home_namespace_id", "1")));
                return;
            }
            case "files/get_metadata":
                if (file.exists()) sendJson(ex, 200, metadata(file));
                else notFound(ex);
                return;
            case "files/create_folder_v2":
                // The conflict is always reported as a folder, even when a file holds the path,
                // whereas Dropbox names a file in that case.
                if (file.exists()) {
                    dropboxError(ex, 409, "path/conflict/folder/", map(".tag", "path", "path", map(".tag", "conflict", "conflict", map(".tag", "folder"))));
                } else {
                    file.mkdirs();
                    sendJson(ex, 200, map("metadata", metadata(file)));
                }
                return;
            case "files/list_folder":
                if (!file.isDirectory()) {
                    notFound(ex);
                    return;
                }
                // The recursive and limit arguments are ignored, and has_more is always false, so
                // every entry comes back in one response.
                List<Object> entries = new ArrayList<>();
                for (String name : sortedNames(file)) entries.add(metadata(new File(file, name)));
                sendJson(ex, 200, map("entries", entries, "cursor", Base64.getUrlEncoder().encodeToString(path.getBytes(StandardCharsets.UTF_8)) + ".",
                        "has_more", false));
                return;
            case "files/download":
                if (!file.isFile()) {
                    notFound(ex);
                    return;
                }
                ex.getResponseHeaders().add("Dropbox-API-Result", ascii(JSON.toString(metadata(file))));
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            case "files/upload": {
                Object mode = arg.get("mode");
                String tag = mode instanceof Map ? (String) ((Map<String, Object>) mode).get(".tag") : mode == null ? "add" : (String) mode;
                // An "update" mode is treated like "overwrite" here, with no check of the given
                // rev as Dropbox makes.
                if (tag.equals("add") && file.exists() && !Arrays.equals(Files.readAllBytes(file.toPath()), body)) {
                    if (!Boolean.TRUE.equals(arg.get("autorename"))) {
                        dropboxError(ex, 409, "path/conflict/file/", map(".tag", "path",
                                "reason", map(".tag", "conflict", "conflict", map(".tag", "file")), "upload_session_id", "0"));
                        return;
                    }
                    String base = file.getName().replaceFirst("(\\.[^.]*)?$", "");
                    String extension = file.getName().substring(base.length());
                    for (int n = 1; file.exists(); n++) file = new File(file.getParentFile(), base + " (" + n + ")" + extension);
                }
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                sendJson(ex, 200, metadata(file));
                return;
            }
            default:
                dropboxError(ex, 400, "Unknown API function: " + route, map(".tag", "other"));
        }
    }

    /** A Dropbox path, matched case-insensitively against what is stored as Dropbox does. */
    private File resolve(String path) {
        File file = dropbox;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            File next = new File(file, segment);
            for (String name : sortedNames(file)) {
                if (name.equalsIgnoreCase(segment)) next = new File(file, name);
            }
            file = next;
        }
        return file;
    }

    private Map<String, Object> metadata(File file) {
        // The id is a hash of the lower-case path, so moving or renaming an entry changes its id,
        // unlike Dropbox's ids, which stay with the file.
        String display = file.getAbsolutePath().substring(dropbox.getAbsolutePath().length()).replace(File.separatorChar, '/');
        String lower = display.toLowerCase(Locale.ROOT);
        Map<String, Object> m = map(".tag", file.isDirectory() ? "folder" : "file", "name", file.getName(),
                "id", "id:" + Integer.toHexString(lower.hashCode()), "path_lower", lower, "path_display", display);
        // No content_hash is given for files here, unlike Dropbox's file metadata.
        if (file.isFile()) {
            String modified = timestamp(file.lastModified(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
            m.put("client_modified", modified);
            m.put("server_modified", modified);
            m.put("rev", String.format("%012x", file.lastModified()));
            m.put("size", file.length());
        }
        return m;
    }

    private String accountId() {
        Object account = given.get("dropboxAccount");
        String email = account == null ? "" : String.valueOf(((Map<?, ?>) account).get("email"));
        return String.format("dbid:%-35s", Integer.toHexString(email.hashCode())).replace(' ', '0');
    }

    private void notFound(HttpExchange ex) throws IOException {
        dropboxError(ex, 409, "path/not_found/", map(".tag", "path", "path", map(".tag", "not_found")));
    }

    private void dropboxError(HttpExchange ex, int code, String summary, Map<String, Object> error) throws IOException {
        sendJson(ex, code, map("error_summary", summary, "error", error));
    }

    /** JSON in a header: characters outside ASCII as \\uXXXX escapes. */
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) sb.append(c < 0x7f ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return sb.toString();
    }

    // ---------------------------------------------------------------- plumbing

    private void googleError(HttpExchange ex, int code, String message) throws IOException {
        sendJson(ex, code, map("error", map("code", code, "message", message)));
    }

    private static void sendJson(HttpExchange ex, int code, Object json) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", JSON.toByteArray(json));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static Map<String, Object> parse(byte[] json) throws IOException {
        return JSON.fromInputStream(new ByteArrayInputStream(json), StandardCharsets.UTF_8, GenericJson.class);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return q;
    }

    private static String[] sortedNames(File dir) {
        String[] names = dir.list();
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    private static String timestamp(long millis, String format) {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
