// Stand-in for the Finance RAG server, for the app's tests and start command; no language model runs,
// answers are assembled from retrieved text. JSON bodies (UTF-8). All but /login need "Authorization:
// Bearer <token>", else 401. Errors: non-2xx, {"detail":"<message for a person>"}.
// POST /login {"username"(email),"password"} -> {"access_token"}; 401 "Incorrect username or password"
// GET /documents -> {"documents":[{"file_name","source","chunk_count","is_owner"}]}: own and shared
// POST /documents multipart "file" (filename, PDF), "source" (text) -> the document; chunks: <= 60 words
//   of a page; bad PDF/no text: 400; replaces the owner's same file_name
// DELETE /documents/{file_name, URL-encoded} -> {"deleted":"<file_name>"}; GET /documents/{file_name}/
//   shares -> {"shares":[{"email"}]}; POST /share, /unshare {"file_name","user_email"} -> {}; not owner,
//   unknown document or account: 404
// GET /chats -> {"chats":[{"id":<long>,"title"}]}, newest first; GET /chats/{id} -> {"id","title",
//   "messages":[{"role":"user"|"assistant","content","sources"}]}, or 404
// POST /generate {"query","top_n","chat_id"(null: new)} -> text/event-stream of "data: <json>\n\n":
//   {"type":"chat","chat_id"}, {"type":"token","text"}..., {"type":"sources","sources":[{"file_name",
//   "page"(1-based),"text"}]}, {"type":"done"}; bad chat_id: 404 first. New chat title: the query cut
//   to 60; question and answer are kept in the chat. Sources: the top_n chunks with most distinct query
//   words (letter/digit runs of 3+); answer: "From your documents: [1] <best sentence> ..."
import static java.nio.charset.StandardCharsets.*;

import com.sun.net.httpserver.*;
import java.io.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

public class FinanceServer {
  static class Err extends RuntimeException { int code; Err(int c, String m) { super(m); code = c; } }
  static class Chat { long id; String owner, title; List<M> messages = new ArrayList<>(); }
  static class Doc {
    String owner, name, source = "";
    List<M> chunks = new ArrayList<>();
    Set<String> shares = new TreeSet<>();
    boolean readable(String u) { return owner.equals(u) || shares.contains(u); }
    M json(String u) { return o("file_name", name, "source", source, "chunk_count", chunks.size(), "is_owner", owner.equals(u)); }
  }
  static class M extends LinkedHashMap<String, Object> { // prints as JSON, so does a List of M
    public String toString() { return entrySet().stream().map(e -> '"' + e.getKey() + "\":" + (e.getValue() instanceof String s ? str(s) : e.getValue())).collect(Collectors.joining(",", "{", "}")); }
  }
  Map<String, String> users = new HashMap<>(), tokens = new HashMap<>();
  List<Doc> docs = new ArrayList<>();
  List<Chat> chats = new ArrayList<>();

  public static HttpServer start(int port, String... accounts) throws IOException {
    var f = new FinanceServer();
    for (String a : accounts) f.users.put(a.split(":", 2)[0], a.split(":", 2)[1]);
    var s = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", port), 0);
    s.createContext("/", f::handle);
    s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    s.start();
    return s;
  }

  public static void main(String[] a) throws IOException {
    System.out.println("http://127.0.0.1:" + start(Integer.parseInt(a[0]), Arrays.copyOfRange(a, 1, a.length)).getAddress().getPort());
  }

  void handle(HttpExchange x) throws IOException {
    Object r;
    int code = 200;
    try {
      var b = x.getRequestBody().readAllBytes();
      synchronized (this) { // a stream is written after, unlocked
        r = route(x, b);
        if (r instanceof M) r = "" + r;
      }
    } catch (RuntimeException e) {
      code = e instanceof Err f ? f.code : 400;
      r = o("detail", e instanceof Err ? e.getMessage() : "Bad request");
    }
    boolean sse = r instanceof List;
    if (sse) x.getResponseHeaders().set("Content-Type", "text/event-stream");
    x.sendResponseHeaders(code, 0);
    for (Object e : sse ? (List<?>) r : List.of(r)) {
      x.getResponseBody().write((sse ? "data: " + e + "\n\n" : "" + e).getBytes(UTF_8));
      x.getResponseBody().flush();
    }
    x.close();
  }

  Object route(HttpExchange x, byte[] b) {
    String p = x.getRequestURI().getPath(), k = x.getRequestMethod() + " " + p.replaceAll("^/(documents|chats)/[^/]+", "/$1/*");
    String u = tokens.get(("" + x.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "")), n = (p + "/-").split("/")[2];
    if (u == null && !k.equals("POST /login")) throw new Err(401, "Please sign in");
    M j = k.startsWith("POST") && !k.endsWith("documents") ? (M) v(new Scanner(new String(b, UTF_8))) : null;
    switch (k) {
      case "POST /login":
        if (!j.get("password").equals(users.get(j.get("username")))) throw new Err(401, "Incorrect username or password");
        tokens.put(n = UUID.randomUUID().toString(), (String) j.get("username"));
        return o("access_token", n);
      case "GET /documents": return o("documents", docs.stream().filter(d -> d.readable(u)).map(d -> d.json(u)).toList());
      case "POST /documents": return upload(b, u);
      case "DELETE /documents/*": docs.remove(own(u, n)); return o("deleted", n);
      case "GET /documents/*/shares": return o("shares", own(u, n).shares.stream().map(e -> o("email", e)).toList());
      case "POST /share", "POST /unshare":
        var shares = own(u, j.get("file_name")).shares;
        if (!users.containsKey(n = (String) j.get("user_email"))) throw new Err(404, "Unknown account");
        if (k.endsWith("/share")) shares.add(n); else shares.remove(n);
        return o();
      case "GET /chats": return o("chats", chats.stream().filter(c -> c.owner.equals(u)).map(c -> o("id", c.id, "title", c.title)).toList());
      case "GET /chats/*": Chat c = chat(u, n); return o("id", c.id, "title", c.title, "messages", c.messages);
      case "POST /generate": return generate(j, u);
    }
    throw new Err(404, "Not found");
  }

  Doc own(String u, Object n) {
    for (Doc d : docs) if (d.owner.equals(u) && d.name.equals(n)) return d;
    throw new Err(404, "Document not found");
  }

  Chat chat(String u, String id) {
    for (Chat c : chats) if (c.owner.equals(u) && id.equals("" + c.id)) return c;
    throw new Err(404, "Chat not found");
  }

  M upload(byte[] b, String u) { // ISO-8859-1 keeps the bytes
    var all = new String(b, ISO_8859_1);
    var m = Pattern.compile("(?s)name=\"(\\w+)\"(; filename=\"(.*?)\")?.*?\r\n\r\n(.*?)\r\n" + Pattern.quote(all.split("\r\n", 2)[0])).matcher(all);
    Doc d = new Doc();
    byte[] pdf = null;
    d.owner = u;
    while (m.find())
      if (m.group(1).equals("source")) d.source = utf8(m.group(4));
      else if (m.group(3) != null) { d.name = utf8(m.group(3)); pdf = m.group(4).getBytes(ISO_8859_1); }
    try (var p = org.apache.pdfbox.Loader.loadPDF(pdf)) {
      var t = new org.apache.pdfbox.text.PDFTextStripper();
      t.setPageEnd("\f");
      var pages = t.getText(p).split("\f");
      for (int g = 0; g < pages.length; g++)
        for (var c = Pattern.compile("\\S+(\\s+\\S+){0,59}").matcher(pages[g]); c.find(); )
          d.chunks.add(o("file_name", d.name, "page", g + 1, "text", c.group().replaceAll("\\s+", " ")));
    } catch (IOException e) {} // unreadable: no chunks
    if (d.chunks.isEmpty()) throw new Err(400, "No text in the PDF");
    docs.removeIf(e -> e.owner.equals(u) && e.name.equals(d.name));
    docs.add(d);
    return d.json(u);
  }

  List<M> generate(M j, String u) {
    String q = (String) j.get("query"), a = "From your documents:";
    var qw = words(q);
    var c = j.get("chat_id") instanceof Number v ? chat(u, "" + v.longValue()) : new Chat();
    var src = docs.stream().filter(d -> d.readable(u)).flatMap(d -> d.chunks.stream())
        .filter(t -> score(t.get("text"), qw) > 0).sorted(Comparator.comparingInt(t -> -score(t.get("text"), qw))).limit(((Number) j.get("top_n")).intValue()).toList();
    for (int i = 0; i < src.size(); i++)
      a += " [" + (i + 1) + "] " + Stream.of(((String) src.get(i).get("text")).split("(?<=[.!?])\\s+")).max(Comparator.comparingInt(s -> score(s, qw))).get();
    if (src.isEmpty()) a = "Nothing in your documents matches.";
    if (c.owner == null) { c.id = chats.size() + 1; c.owner = u; c.title = q.substring(0, Math.min(60, q.length())); chats.add(0, c); }
    c.messages.add(o("role", "user", "content", q, "sources", List.of()));
    c.messages.add(o("role", "assistant", "content", a, "sources", src));
    var ev = new ArrayList<>(List.of(o("type", "chat", "chat_id", c.id)));
    for (String t : a.split("(?<= )")) ev.add(o("type", "token", "text", t));
    ev.add(o("type", "sources", "sources", src));
    ev.add(o("type", "done"));
    return ev;
  }

  static int score(Object s, Set<String> q) { return (int) words(s).stream().filter(q::contains).count(); }
  static Set<String> words(Object s) { return Pattern.compile("[\\p{L}\\p{N}]{3,}").matcher(("" + s).toLowerCase()).results().map(MatchResult::group).collect(Collectors.toSet()); }

  static String utf8(String s) { return new String(s.getBytes(ISO_8859_1), UTF_8); }
  static String str(String s) { return '"' + Pattern.compile("[\"\\\\\\x00-\\x1f]").matcher(s).replaceAll(c -> String.format("\\\\u%04x", (int) c.group().charAt(0))) + '"'; }

  static M o(Object... kv) {
    M m = new M();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static Object v(Scanner s) { // JSON reader
    var t = s.findWithinHorizon("[\\[{\\]}]|\"[^\"\\\\]*(\\\\.[^\"\\\\]*)*\"|[^\\s,:\\[{\\]}]+", 0);
    char c = t.charAt(0);
    if (c == '}' || c == ']') return s; // the end mark
    if (c == '[') { List<Object> l = new ArrayList<>(); for (Object e; (e = v(s)) != s; ) l.add(e); return l; }
    if (c == '{') { M m = new M(); for (Object k; (k = v(s)) != s; ) m.put((String) k, v(s)); return m; }
    if (c != '"') return t.equals("null") ? null : t.matches("true|false") ? (Object) Boolean.valueOf(t) : Double.valueOf(t);
    var p = new Properties(); // JSON escapes but \b
    try { p.load(new StringReader("v=_" + t.substring(1, t.length() - 1))); } catch (IOException e) {}
    return p.getProperty("v").substring(1);
  }
}
