// A stand-in for the EMS API server: the PHP front over the customer's SQL Server database, here in memory, loaded from a data file.
package emsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class EmsApiServer {

    static final long TOKEN_TOLERANCE_MILLIS = 5 * 60 * 1000;
    static final int PAGE_SIZE = 5;
    static final Pattern PARAM = Pattern.compile("\\s*,?\\s*@(\\w+)\\s*=\\s*(?:[Nn]?'((?:[^']|'')*)'|([^,\\s']+))\\s*");
    static final Pattern CREATE = Pattern.compile(
            "(?is)\\s*CREATE\\s+PROC(?:EDURE)?\\s+(\\S+)(.*?)\\bAS\\s+(?:BEGIN\\s+)?SELECT\\s+(.*?)\\s*(?:\\bEND)?\\s*;?\\s*");
    static final Pattern SELECT_ITEM = Pattern.compile("(?is)\\s*(N?'(?:[^']|'')*'|[-+\\w.]+)\\s+AS\\s+\\[?(\\w+)]?\\s*(?:,|$)");

    private final Map<String, Table> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Proc> procs = new HashMap<>();
    private final List<String> pushQueue = new ArrayList<>(), errorLogs = new ArrayList<>();
    private final List<Map<String, String>> entries = new ArrayList<>();
    private String db;
    private int pushesSent;
    private byte[] lastFile;
    private long clockSkew;
    private HttpServer http;
    private ExecutorService pool;

    public static void main(String[] args) throws IOException {
        EmsApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Path.of(args.length > 1 ? args[1] : "stubs/ems-data.txt"));
        System.out.println("API path: " + server.getApiPath() + "  (database " + server.db + ")");
        for (Row user : server.table("Users").rows) {
            System.out.println("Registration code for " + user.get("UserID") + " (" + user.get("UserName") + "): " + server.registrationCode(user.get("UserID")));
        }
    }

    /** Loads the data file and listens on 127.0.0.1 (port 0: a free one). */
    public static EmsApiServer start(int port, Path dataFile) throws IOException {
        EmsApiServer server = new EmsApiServer();
        server.load(Files.readAllLines(dataFile, UTF_8));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(server.pool = Executors.newCachedThreadPool());
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getApiPath() { return "http://127.0.0.1:" + getPort() + "/"; }

    /** The registration QR code's text: Base64 of api path ^@^ db name ^@^ user id. */
    public String registrationCode(String userId) {
        return Base64.getEncoder().encodeToString((getApiPath() + "^@^" + db + "^@^" + userId).getBytes(UTF_8));
    }

    /** Server time = now + skew; a usertoken further off than the tolerance is answered with the TokenAuth set. */
    public synchronized void setClockSkewMillis(long skew) { clockSkew = skew; }

    public synchronized List<String> errorLogs() { return new ArrayList<>(errorLogs); }

    public synchronized int pushesSent() { return pushesSent; }

    public synchronized int pushesQueued() { return pushQueue.size(); }

    /** The last `file` part received. */
    public synchronized byte[] lastFile() { return lastFile; }

    /** The form entries recorded: field name to value, and UserID, EntryID, EntryTime. */
    public synchronized List<Map<String, String>> entries() { return new ArrayList<>(entries); }

    public synchronized String fcmToken(String userId) {
        Row user = user(userId);
        return user == null ? null : user.get("FcmToken");
    }

    // HTTP

    private void handle(HttpExchange exchange) {
        try (exchange) {
            String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getRawQuery();
            if (path.endsWith("/health.php")) {
                send(exchange, 200, "OK");
            } else if (path.endsWith("/querysql.php")) {
                List<Rs> sets;
                try {
                    Map<String, byte[]> form = multipart(exchange);
                    sets = execute(text(form, "dbname"), text(form, "query"), text(form, "usertoken"), form.get("file"));
                } catch (Exception e) {
                    sets = List.of(error(e));
                }
                send(exchange, 200, "$#%$" + json(sets) + "%#$%");
            } else if (path.endsWith("/pushnotifyv3.php")) {
                Matcher dbName = Pattern.compile("(?:^|&)dbname=([^&]*)").matcher(String.valueOf(query));
                String sent = sendPushes(dbName.find() ? URLDecoder.decode(dbName.group(1), UTF_8) : null);
                send(exchange, 200, "$$$" + json(List.of(new Rs("Result", "Sent").add(sent))) + "###");
            } else {
                send(exchange, 404, "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(Map<String, byte[]> form, String name) {
        return form.get(name) == null ? null : new String(form.get(name), UTF_8);
    }

    /** The parts of a multipart/form-data body by name (ISO-8859-1 keeps every byte as it came). */
    static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) throw new SqlError("Bad request: multipart/form-data expected", 400);
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1), delimiter = "--" + boundary.group(1);
        Map<String, byte[]> parts = new HashMap<>();
        for (int at = body.indexOf(delimiter), next; at >= 0; at = next) {
            next = body.indexOf(delimiter, at + delimiter.length());
            int head = body.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next) break;
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(body.substring(at, head));
            if (name.find()) parts.put(name.group(1), body.substring(head + 4, Math.max(head + 4, next - 2)).getBytes(ISO_8859_1));
        }
        return parts;
    }

    /** {"set": {"column": [row0, row1, ...], ...}, ...}; '$' goes out as \u0024, so no value can hold the wrapper marks. */
    static String json(List<Rs> sets) {
        StringBuilder b = new StringBuilder("{");
        for (Rs set : sets) {
            jsonString(b.append(b.length() > 1 ? "," : ""), set.name).append(":{");
            for (int c = 0; c < set.cols.size(); c++) {
                jsonString(b.append(c > 0 ? "," : ""), set.cols.get(c)).append(":[");
                for (int r = 0; r < set.rows.size(); r++) {
                    jsonString(b.append(r > 0 ? "," : ""), set.rows.get(r).get(c));
                }
                b.append(']');
            }
            b.append('}');
        }
        return b.append('}').toString();
    }

    private static StringBuilder jsonString(StringBuilder b, String value) {
        if (value == null) return b.append("null");
        b.append('"');
        for (char ch : value.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20 || ch == '$') b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"');
    }

    // Queries

    synchronized List<Rs> execute(String dbName, String query, String userToken, byte[] file) {
        try {
            System.out.println("> " + String.valueOf(query).replaceAll("\\s+", " "));
            if (file != null) lastFile = file;
            if (!tokenValid(userToken)) return List.of(new Rs("TokenAuth", "ServerUTCTime").add(format(now())));
            if (!db.equalsIgnoreCase(dbName)) throw new SqlError("Cannot open database \"" + dbName + "\" requested by the login. The login failed.", 4060);
            if (query == null || query.isBlank()) throw new SqlError("Incorrect syntax near ''.", 102);
            if (query.strip().matches("(?is)CREATE\\s.*")) return createProc(query);
            Call call = Call.parse(query);
            Function<Call, List<Rs>> proc = resolve(call.name);
            if (proc == null) throw new SqlError("Could not find stored procedure '" + call.name + "'.", 2812);
            return proc.apply(call);
        } catch (Exception e) {
            return List.of(error(e));
        }
    }

    private static Rs error(Exception e) {
        if (!(e instanceof SqlError)) e.printStackTrace();
        return new Rs("SQLErrors", "message", "code").add(e instanceof SqlError ? e.getMessage() : String.valueOf(e),
                e instanceof SqlError ? ((SqlError) e).code : 50000);
    }

    private boolean tokenValid(String token) {
        try {
            return Math.abs(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(token.trim()).getTime() - now()) <= TOKEN_TOLERANCE_MILLIS;
        } catch (Exception e) {
            return false;
        }
    }

    private long now() { return System.currentTimeMillis() + clockSkew; }

    private static String format(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

    /** The procedure of that name (ignoring case): built in, made from a form module's fields, or created; else null. */
    private Function<Call, List<Rs>> resolve(String name) {
        String lower = name.toLowerCase();
        Function<Call, List<Rs>> builtIn = switch (lower.replaceFirst("^emsmobile_proc_", "")) {
            case "user_login" -> this::login;
            case "homescreen_getdata" -> this::homeScreen;
            case "user_approvals_mainscreen_getlist" -> this::approvalTypes;
            case "user_approvals_received_getlist" -> this::approvalList;
            case "user_approvals_action_submit" -> this::approvalAction;
            case "user_pendingproduction_getlist" -> this::pendingList;
            case "dynamicform_getdata" -> this::formData;
            case "user_errorlogs_submit" -> this::errorLog;
            case "user_fcmtoken_update" -> this::fcmTokenUpdate;
            default -> null;
        };
        if (builtIn != null && lower.startsWith("emsmobile_proc_")) return builtIn;
        for (Row module : table("Modules").rows) {
            String prefix = "emsmobile_proc_" + module.get("ModuleName").toLowerCase();
            if (lower.equals(prefix + "mainform_button_submit_execute")) return call -> submitForm(call, module);
            for (Row field : fields(module)) {
                String base = prefix + "_" + field.get("LabelName").toLowerCase();
                if (source(field) != null && field.get("SPV") != null && lower.equals(base + "_validation")) return call -> validate(call, module, field);
                if (source(field) != null && field.get("SPG") != null && lower.equals(base + "_getlist")) return call -> pickList(call, field);
            }
        }
        Proc proc = procs.get(lower);
        return proc == null ? null : proc::run;
    }

    /** CREATE PROCEDURE name @a nvarchar(100), ... AS BEGIN SELECT value AS col, ... END: kept; its calls answer that select. */
    private List<Rs> createProc(String query) {
        // CREATE PROCEDURE here accepts only a body that is one SELECT of literal values, each
        // named with AS, with an optional BEGIN and END around it; anything else fails with error
        // 102. SQL Server runs any T-SQL body, allows "col = value" and unnamed select items, and
        // works out what the select reads on each call.
        Matcher create = CREATE.matcher(query);
        if (!create.matches()) throw new SqlError("Incorrect syntax near 'PROCEDURE'.", 102);
        Proc proc = new Proc(create.group(1), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        if (resolve(proc.name()) != null) throw new SqlError("There is already an object named '" + proc.name() + "' in the database.", 2714);
        // Only the parameter names are kept, and their types and defaults are dropped, so Proc.run
        // requires every declared parameter. SQL Server lets a caller leave out a parameter that
        // has a default and converts each value to its declared type.
        Matcher param = Pattern.compile("@(\\w+)").matcher(create.group(2));
        while (param.find()) {
            proc.params().add(param.group(1));
        }
        String select = create.group(3);
        Matcher item = SELECT_ITEM.matcher(select);
        for (int at = 0; at < select.length(); at = item.end()) {
            if (!item.region(at, select.length()).lookingAt()) throw Call.near(select.substring(at));
            String value = item.group(1);
            proc.cols().add(item.group(2));
            proc.values().add(value.endsWith("'") ? value.substring(value.indexOf('\'') + 1, value.length() - 1).replace("''", "'")
                    : value.equalsIgnoreCase("NULL") ? null : value);
        }
        procs.put(proc.name().toLowerCase(), proc);
        return msg(1, "Procedure " + proc.name() + " created");
    }

    // Procedures

    /** @UserName and @Password, or @UserID alone (QR login). */
    private List<Rs> login(Call call) {
        boolean byPassword = call.has("UserName");
        Row user = byPassword ? first("Users", "UserName", call.get("UserName")) : user(call.get("UserID"));
        if (byPassword && (user == null || !user.get("Password").equals(call.get("Password")))) return msg(0, "Invalid username or password");
        if (user == null) return msg(0, "User " + call.get("UserID") + " is not registered");
        return List.of(new Rs("EmsMobile", "Command", "Msg", "UserID", "UserName", "EmpName", "FcmToken")
                .add(1, "Welcome " + user.get("EmpName"), user.get("UserID"), user.get("UserName"), user.get("EmpName"), user.get("FcmToken")));
    }

    private List<Rs> homeScreen(Call call) {
        String userId = call.get("UserID");
        Row board = first("Dashboard", "UserID", userId);
        Rs dashboard = new Rs("Dashboard", "GridSize");
        if (board != null) addPairs(dashboard.add(board.get("GridSize")), List.of(board), List.of(board), "Values");
        List<Rs> sets = new ArrayList<>(List.of(dashboard));
        if (hasModule(userId, "Approvals")) sets.add(new Rs("Approvals", "Count").add(requests(userId, null, "0").size()));
        if (hasModule(userId, "PendingProduction")) sets.add(new Rs("PendingProduction", "Count").add(table("PendingItems").rows.size()));
        Rs marquee = new Rs("Marquee", "MarqueeIcon", "MarqueeText");
        where("Marquee", "UserID", userId).forEach(m -> marquee.add(m.get("MarqueeIcon"), m.get("MarqueeText")));
        if (!marquee.rows.isEmpty()) sets.add(marquee);
        return sets;
    }

    /** A row per approval type the user has requests of; ApprovalStage: 0 while any wait, else the stage last given. */
    private List<Rs> approvalTypes(Call call) {
        Rs set = new Rs("MainInfo", "Header", "TotalCount", "ApprovalType", "ApprovalTypeName", "ApprovalStage");
        for (Row type : table("ApprovalTypes").rows) {
            List<Row> all = requests(call.get("UserID"), type.get("ApprovalType"), null);
            long pending = all.stream().filter(r -> eq(r.get("ApprovalStage"), "0")).count();
            String last = all.stream().max(Comparator.comparing(r -> String.valueOf(r.get("ApprovalLogTime")))).map(r -> r.get("ApprovalStage")).orElse("0");
            if (!all.isEmpty()) set.add(type.get("Header"), pending, type.get("ApprovalType"), type.get("ApprovalTypeName"), pending > 0 ? "0" : last);
        }
        return List.of(set);
    }

    /** A page of the user's requests of a type and stage, by RecID after LastRecID (-1: from the start). */
    private List<Rs> approvalList(Call call) {
        String type = call.get("ApprovalType"), stage = String.valueOf(call.getInt("ApprovalStage"));
        long after = call.getInt("LastRecID");
        boolean pending = stage.equals("0");
        Row typeRow = first("ApprovalTypes", "ApprovalType", type);
        List<Row> page = requests(call.get("UserID"), type, stage).stream().filter(r -> after == -1 || Long.parseLong(r.get("RecID")) > after)
                .sorted(Comparator.comparing(r -> Long.parseLong(r.get("RecID")))).limit(PAGE_SIZE).toList();
        Rs set = new Rs("EmsMobile", "RecID", "Heading", "ApprovalStage", "ApprovedByEmpID", "ApprovedByEmpName", "ApprovalLogTime",
                "AllowApprove", "AllowReject", "ApprovalRemarksAllowed", "RejectionRemarksAllowed", "GridSize", "!@Requested By");
        for (Row r : page) {
            set.add(r.get("RecID"), r.get("Heading"), stage, r.get("ApprovedByEmpID"), r.get("ApprovedByEmpName"), r.get("ApprovalLogTime"),
                    pending ? r.get("AllowApprove") : "0", pending ? r.get("AllowReject") : "0", r.get("ApprovalRemarksAllowed"),
                    r.get("RejectionRemarksAllowed"), typeRow == null ? "3" : typeRow.get("GridSize"), r.get("RequesterName"));
        }
        addPairs(set, where("Approvals", "ApprovalType", type), page, "Details");
        if (!pending) {
            set.cols.add("!@Remarks");
            for (int i = 0; i < page.size(); i++) {
                set.rows.get(i).add(Objects.requireNonNullElse(page.get(i).get("Remarks"), "-"));
            }
        }
        return List.of(set);
    }

    /** @Action 1 accepts, 2 rejects a pending request; the requester gets a notification. */
    private List<Rs> approvalAction(Call call) {
        String userId = call.get("UserID"), remarks = call.get("Remarks"), stage = String.valueOf(call.getInt("Action"));
        Row request = first("Approvals", "RecID", call.get("Recid")), user = user(userId);
        String verb = stage.equals("1") ? "accepted" : "rejected";
        if (request == null || !eq(request.get("ApproverID"), userId) || !eq(request.get("ApprovalType"), call.get("ApprovalType"))) return msg(0, "Request not found");
        if (!eq(request.get("ApprovalStage"), "0")) return msg(0, "This request was already answered by " + request.get("ApprovedByEmpName"));
        if (!stage.matches("[12]") || !eq(request.get(stage.equals("1") ? "AllowApprove" : "AllowReject"), "1")) return msg(0, "You may not " + (stage.equals("1") ? "accept" : "reject") + " this request");
        request.put("ApprovalStage", stage);
        request.put("ApprovedByEmpID", userId);
        request.put("ApprovedByEmpName", user == null ? userId : user.get("EmpName"));
        request.put("ApprovalLogTime", format(now()));
        request.put("Remarks", remarks.isBlank() || remarks.equals("-1") ? null : remarks);
        String to = request.get("RequesterID"), token = user(to) == null ? null : user(to).get("FcmToken");
        String body = request.get("Heading") + " " + verb + " by " + request.get("ApprovedByEmpName") + (request.get("Remarks") == null ? "" : ": " + remarks);
        pushQueue.add(db + " -> " + to + " (" + token + "): " + body);
        return List.of(msg(1, "Request " + verb).get(0), new Rs("PushNotification", "UserID", "FcmToken", "Title", "Body").add(to, token, "Request " + verb, body));
    }

    /** The pending items (only the one whose QRCode matches, unless -1), with the values that prefill their form. */
    private List<Rs> pendingList(Call call) {
        String code = call.get("QRCode").trim();
        Table items = table("PendingItems");
        boolean allowed = hasModule(call.get("UserID"), "PendingProduction");
        List<Row> shown = items.rows.stream().filter(r -> allowed && (code.equals("-1") || eq(r.get("QRCode"), code))).toList();
        Rs set = new Rs("EmsMobile", "Heading", "Bg", "GridSize", "ModuleID", "QRCode", items.key());
        for (Row item : shown) {
            Row module = first("Modules", "ModuleID", item.get("ModuleID"));
            set.add(item.get("Heading"), item.get("Bg"), module == null ? "3" : module.get("GridSize"), item.get("ModuleID"), item.get("QRCode"), item.get(items.key()));
        }
        addPairs(set, items.rows, shown, "Details");
        addPairs(set, items.rows, shown, "Prefill");
        return List.of(set);
    }

    private List<Rs> formData(Call call) {
        call.get("UserID");
        Row module = first("Modules", "ModuleID", call.get("ModuleID"));
        List<String> cols = new ArrayList<>(table("FormFields").cols);
        cols.removeIf("ModuleID"::equalsIgnoreCase);
        Rs formFields = new Rs("FormFields", cols.toArray(new String[0])), formData = new Rs("FormData", "ModuleID", "ModuleName", "DisplayName");
        if (module != null) {
            fields(module).forEach(field -> formFields.row(cols.stream().map(field::get).collect(Collectors.toList())));
            formData.add(module.get("ModuleID"), module.get("ModuleName"), module.get("DisplayName"));
        }
        return List.of(formFields, formData);
    }

    /** Records the entry if every value holds; the item its key field (PendingItems' first column) names is no longer pending. */
    private List<Rs> submitForm(Call call, Row module) {
        Map<String, String> values = new LinkedHashMap<>();
        fields(module).forEach(field -> values.put(field.get("LabelName"), call.get(field.get("LabelName")).trim()));
        for (Row field : fields(module)) {
            String value = values.get(field.get("LabelName")), problem = null;
            if (value.isEmpty() || value.equalsIgnoreCase("null")) {
                if (eq(field.get("AllowBlank"), "0")) problem = field.get("DisplayName") + " is required";
            } else if (field.get("InputType").matches("(?i)Number|Numeric") && !value.matches("-?\\d+(\\.\\d+)?")) {
                problem = field.get("DisplayName") + " must be a number";
            } else if (source(field) != null && (field.get("SPV") != null || field.get("SPG") != null)) {
                problem = check(field, call.args);
            }
            if (problem != null) return msg(0, problem);
        }
        values.put("UserID", call.get("UserID"));
        Table items = table("PendingItems");
        String key = items.key();
        Row item = items.rows.stream().filter(r -> eq(r.get(key), values.get(key)) && eq(r.get("ModuleID"), module.get("ModuleID"))).findFirst().orElse(null);
        if (item == null) return msg(0, key + " '" + values.get(key) + "' is not pending");
        items.rows.remove(item);
        values.put("EntryID", String.valueOf(entries.size() + 1));
        values.put("EntryTime", format(now()));
        entries.add(values);
        return List.of(msg(1, module.get("DisplayName") + " saved for " + item.get(key)).get(0),
                new Rs("Entry", values.keySet().toArray(new String[0])).row(new ArrayList<>(values.values())));
    }

    /** Command 1 with the other form fields the matching source row fills, or Command 0 with why not. */
    private List<Rs> validate(Call call, Row module, Row field) {
        String label = field.get("LabelName"), problem = check(field, call.args);
        if (problem != null) return msg(0, problem);
        Row match = lookup(field, call.args, true).stream().filter(r -> !eq(r.get("Active"), "0")).findFirst().orElseThrow();
        Rs set = new Rs("EmsMobile", "Command").add("1");
        for (Row other : fields(module)) {
            String name = other.get("LabelName");
            if (!name.equalsIgnoreCase(label) && source(field).has(name)) {
                set.cols.add(name);
                set.rows.get(0).add(match.get(name));
            }
        }
        return List.of(set);
    }

    /** The active rows of the field's source table that match the SPG values sent. */
    private List<Rs> pickList(Call call, Row field) {
        Arrays.stream(field.get("SPG").split(",")).filter(p -> !p.isBlank()).forEach(p -> call.get(p.trim()));
        List<String> cols = new ArrayList<>(source(field).cols);
        cols.removeIf("Active"::equalsIgnoreCase);
        Rs set = new Rs(field.get("Values"), cols.toArray(new String[0]));
        lookup(field, call.args, false).stream().filter(r -> !eq(r.get("Active"), "0")).forEach(r -> set.row(cols.stream().map(r::get).collect(Collectors.toList())));
        return List.of(set);
    }

    private List<Rs> errorLog(Call call) {
        call.get("ErrorMsg");
        errorLogs.add(call.args.toString());
        System.out.println("[error log] " + call.args);
        return msg(1, "Error logged");
    }

    private List<Rs> fcmTokenUpdate(Call call) {
        Row user = user(call.get("UserID"));
        if (user == null) return msg(0, "User not found");
        user.put("FcmToken", call.get("FcmToken"));
        return msg(1, "Token updated");
    }

    private synchronized String sendPushes(String dbName) {
        if (!db.equalsIgnoreCase(dbName)) return "0";
        pushQueue.forEach(push -> System.out.println("[push] " + push));
        int sent = pushQueue.size();
        pushesSent += sent;
        pushQueue.clear();
        return String.valueOf(sent);
    }

    // Data

    /** "=Table|Col|..." starts a table, "v|v|..." is a row of it, NULL a null cell, "#" a comment line. */
    private void load(List<String> lines) {
        Table current = null;
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).strip();
            String[] cells = line.split("\\|", -1);
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("=")) {
                tables.put(cells[0].substring(1).trim(), current = new Table(Arrays.stream(cells).skip(1).map(String::trim).toList()));
            } else if (current == null || cells.length != current.cols.size()) {
                throw new IllegalArgumentException("Data line " + (n + 1) + ": " + cells.length + " cells, not as its table's columns");
            } else {
                Row row = new Row();
                for (int c = 0; c < cells.length; c++) {
                    row.put(current.cols.get(c), cells[c].trim().equals("NULL") ? null : cells[c].trim());
                }
                current.rows.add(row);
            }
        }
        db = table("Database").rows.get(0).get("Name");
    }

    private Table table(String name) { return tables.getOrDefault(name, new Table(List.of())); }

    private Row user(String userId) { return first("Users", "UserID", userId); }

    private List<Row> where(String table, String column, String value) {
        return table(table).rows.stream().filter(r -> eq(r.get(column), value)).toList();
    }

    private Row first(String table, String column, String value) { return where(table, column, value).stream().findFirst().orElse(null); }

    /** The requests that approver has, of a type and stage (null: any). */
    private List<Row> requests(String approverId, String type, String stage) {
        return where("Approvals", "ApproverID", approverId).stream()
                .filter(r -> (type == null || eq(r.get("ApprovalType"), type)) && (stage == null || eq(r.get("ApprovalStage"), stage))).toList();
    }

    private boolean hasModule(String userId, String module) {
        Row user = user(userId);
        return user != null && Arrays.stream(String.valueOf(user.get("Modules")).split(",")).anyMatch(m -> m.trim().equalsIgnoreCase(module));
    }

    private List<Row> fields(Row module) { return where("FormFields", "ModuleID", module.get("ModuleID")); }

    /** The table a field's Values names: its pick list and its validation data. */
    private Table source(Row field) { return field.get("Values") == null ? null : tables.get(field.get("Values")); }

    /** The source rows equal to the given values of the field's SPG/SPV fields (and of the field itself if asked). */
    private List<Row> lookup(Row field, Map<String, String> given, boolean withField) {
        Table source = source(field);
        String names = field.get("SPG") + "," + field.get("SPV") + (withField ? "," + field.get("LabelName") : "");
        List<String> keys = Arrays.stream(names.split(",")).map(String::trim).filter(k -> source.has(k) && given.containsKey(k)).toList();
        return source.rows.stream().filter(r -> keys.stream().allMatch(k -> eq(r.get(k), given.get(k)))).toList();
    }

    /** Null when the field's value is an active row of its source table, else the reason. */
    private String check(Row field, Map<String, String> values) {
        List<Row> rows = lookup(field, values, true);
        String what = field.get("DisplayName") + " '" + values.get(field.get("LabelName")) + "'";
        if (rows.isEmpty()) return what + " not found";
        return rows.stream().allMatch(r -> eq(r.get("Active"), "0")) ? what + " is inactive" : null;
    }

    private static boolean eq(String a, String b) { return a != null && b != null && a.trim().equalsIgnoreCase(b.trim()); }

    /** "Name=value;Name=value", in order. */
    private static Map<String, String> pairs(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split(";")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isBlank()) map.put(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
        }
        return map;
    }

    /** A column per name in the rows' "Name=value;..." cells ("!@" captions unless Prefill), and the shown rows' values. */
    private static void addPairs(Rs set, List<Row> all, List<Row> shown, String column) {
        Set<String> names = new LinkedHashSet<>();
        all.forEach(r -> names.addAll(pairs(r.get(column)).keySet()));
        names.forEach(name -> set.cols.add(column.equals("Prefill") ? name : "!@" + name));
        for (int i = 0; i < shown.size(); i++) {
            Map<String, String> values = pairs(shown.get(i).get(column));
            List<String> row = set.rows.get(i);
            names.forEach(name -> row.add(values.getOrDefault(name, "")));
        }
    }

    private static List<Rs> msg(int command, String text) { return List.of(new Rs("EmsMobile", "Command", "Msg").add(command, text)); }

    // Types

    /** A data row; column names ignore case. */
    static class Row extends TreeMap<String, String> {
        Row() { super(String.CASE_INSENSITIVE_ORDER); }
    }

    static class Table {
        final List<String> cols;
        final List<Row> rows = new ArrayList<>();

        Table(List<String> cols) { this.cols = cols; }

        boolean has(String col) { return cols.stream().anyMatch(col::equalsIgnoreCase); }

        String key() { return cols.isEmpty() ? "" : cols.get(0); }
    }

    /** A result set: named columns, rows of cells (null allowed). */
    static class Rs {
        final String name;
        final List<String> cols;
        final List<List<String>> rows = new ArrayList<>();

        Rs(String name, String... cols) {
            this.name = name;
            this.cols = new ArrayList<>(List.of(cols));
        }

        Rs add(Object... cells) { return row(Arrays.stream(cells).map(c -> c == null ? null : c.toString()).collect(Collectors.toList())); }

        Rs row(List<String> row) {
            rows.add(row);
            return this;
        }
    }

    static class SqlError extends RuntimeException {
        final int code;

        SqlError(String message, int code) {
            super(message);
            this.code = code;
        }
    }

    /** "ProcName @P1=N'v1', @P2 = 'v2', @P3=5": parameter names ignore case; '' in a value is a quote. */
    static class Call {
        final String name;
        final Map<String, String> args = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Call(String name) { this.name = name; }

        static Call parse(String query) {
            String[] split = query.strip().split("\\s+", 2);
            String rest = split.length > 1 ? split[1] : "";
            Call call = new Call(split[0]);
            Matcher param = PARAM.matcher(rest);
            for (int at = 0; at < rest.length(); at = param.end()) {
                if (!param.region(at, rest.length()).lookingAt()) throw near(rest.substring(at));
                String quoted = param.group(2), bare = param.group(3);
                call.args.put(param.group(1), quoted != null ? quoted.replace("''", "'") : bare.equalsIgnoreCase("NULL") ? null : bare);
            }
            return call;
        }

        static SqlError near(String text) { return new SqlError("Incorrect syntax near '" + text.strip().split("\\s+", 2)[0] + "'.", 102); }

        boolean has(String param) { return args.containsKey(param); }

        /**
         * A missing parameter fails only when the procedure reads it, and a named argument that is
         * never read is ignored. SQL Server checks every parameter without a default before the
         * procedure starts, and answers a named argument the procedure does not declare with an
         * error.
         */
        String get(String param) {
            if (!has(param)) throw new SqlError("Procedure or function '" + name + "' expects parameter '@" + param + "', which was not supplied.", 201);
            // An argument passed as NULL reads here as an empty string, where SQL Server would
            // hand NULL to the procedure. Through getInt it therefore gives error 8114, not a null
            // int.
            return Objects.requireNonNullElse(args.get(param), "");
        }

        int getInt(String param) {
            try {
                return Integer.parseInt(get(param).trim());
            } catch (NumberFormatException e) {
                throw new SqlError("Error converting data type nvarchar to int.", 8114);
            }
        }
    }

    /** A procedure made by CREATE PROCEDURE: answers the values its body selects. */
    record Proc(String name, List<String> params, List<String> cols, List<String> values) {
        List<Rs> run(Call call) {
            // Parameters are only checked for presence, and every call answers the same single row
            // of values fixed at creation. SQL Server would run the stored select with the values
            // passed.
            params.forEach(call::get);
            return List.of(new Rs("EmsMobile", cols.toArray(new String[0])).row(values));
        }
    }
}
