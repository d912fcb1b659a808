/*
 * Stand-in for the quiz game's web service, which is not part of this project (see README).
 * It answers every call of the app (shared/server-api.md) from its own state in memory and the
 * questions file beside it: http on 127.0.0.1 port 80, https on port 443 with the certificate in
 * stubs/gameserver.p12. Run it alone from the project's root with: java stubs/server/GameServer.java
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {

	static final String STUBS = "stubs/";
	static final Set<String> BANNER_LANGUAGES = Set.of("en", "de", "el");

	static class Answer {
		int id, credits, chosen;
		String text;
	}

	static class Question {
		int id;
		String kind, text;
		List<Answer> answers = new ArrayList<>();

		int best() {
			return answers.stream().mapToInt(a -> a.credits).max().orElse(0);
		}
	}

	static class Message {
		int id;
		String title, body, date = LocalDate.now().toString(), extras = "0", challengeId = "0", questId = "0";
		boolean read, announced;
	}

	static class Player {
		int id, credits, correct, bestStreak, available, goldSets;
		String name, password, lang, deviceId, session = "";
		boolean guest;
		StringBuilder sweep = new StringBuilder();
		Set<Integer> answered = new LinkedHashSet<>();
		Map<String, String> profile = new HashMap<>();
		List<Message> inbox = new ArrayList<>();
		Challenge playing;
	}

	static class Challenge {
		int id;
		List<Question> questions = new ArrayList<>();
		Map<Player, List<String>> results = new HashMap<>(); // per player: result,credits per answer
	}

	final Map<Integer, Question> questions = new LinkedHashMap<>();
	final Map<String, Player> players = new LinkedHashMap<>();
	final Map<String, Challenge> challenges = new HashMap<>();
	int nextPlayer = 1, nextMessage = 1, nextChallenge = 7;

	static GameServer running;

	/** Starts the stand-in once for this JVM; a second call finds it running. */
	public static synchronized void start() throws Exception {
		if (running != null)
			return;
		GameServer game = new GameServer();
		game.load();
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", game::handle);
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(new FileInputStream(STUBS + "gameserver.p12"), "gameserver".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "gameserver".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", game::handle);
			https.start();
		} catch (BindException e) {
			System.err.println("game server: ports 80/443 are taken, using the server already there");
		}
		running = game;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("game server stand-in listening on 127.0.0.1:80 and :443");
	}

	void load() throws Exception {
		for (String line : Files.readAllLines(Paths.get(STUBS + "server/questions.txt"))) {
			if (line.startsWith("#") || line.isBlank())
				continue;
			String[] part = line.split("\\|");
			Question q = new Question();
			q.kind = part[0];
			q.id = Integer.parseInt(part[1]);
			q.text = part[2];
			for (String a : part[3].split(";")) {
				Answer answer = new Answer();
				answer.id = q.id * 10 + q.answers.size() + 1;
				answer.text = a.substring(0, a.lastIndexOf('='));
				answer.credits = Integer.parseInt(a.substring(a.lastIndexOf('=') + 1));
				q.answers.add(answer);
			}
			questions.put(q.id, q);
		}
	}

	void handle(HttpExchange ex) {
		try (ex) {
			Map<String, String> f = form(ex);
			String path = ex.getRequestURI().getPath();
			String call = path.substring(path.lastIndexOf('/') + 1);
			byte[] body;
			String type = "application/json";
			int status = 200;
			synchronized (this) {
				if (path.equals("/banner/index.php")) {
					body = banner(f.getOrDefault("locale", ""));
					type = "image/png";
					if (body.length == 0)
						status = 404;
				} else if (path.equals("/")) {
					body = "<html><body>online</body></html>".getBytes(StandardCharsets.UTF_8);
					type = "text/html";
				} else {
					String reply = reply(call, f);
					if (reply == null) {
						status = 404;
						reply = "";
					} else if (reply.startsWith("<html>"))
						type = "text/html";
					body = reply.getBytes(StandardCharsets.UTF_8);
				}
			}
			ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Map<String, String> form(HttpExchange ex) throws Exception {
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (ex.getRequestURI().getRawQuery() != null)
			text = ex.getRequestURI().getRawQuery() + "&" + text;
		Map<String, String> f = new HashMap<>();
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			f.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return f;
	}

	String reply(String call, Map<String, String> f) {
		Player p = players.get(f.getOrDefault("username", ""));
		switch (call) {
		case "login.php":
		case "fblogin.php":
			if (p == null || !p.password.equals(f.get("password")))
				return "{\"response\":[{\"status\":\"" + (p == null ? "3" : "0") + "\"}]}";
			p.session = UUID.randomUUID().toString();
			boolean unread = p.inbox.stream().anyMatch(m -> !m.read);
			return "{\"response\":[{\"status\":\"1\",\"lang\":" + q(p.lang) + ",\"sessionid\":" + q(p.session)
					+ ",\"total_credits\":\"" + p.credits + "\",\"inbox\":\"" + (unread ? 1 : 0) + "\",\"challenge\":"
					+ p.available + "}]}";
		case "register.php":
		case "register_guest.php":
			if (p != null)
				return "{\"status\":\"1\"}";
			if (f.getOrDefault("username", "").isEmpty() || f.getOrDefault("password", "").isEmpty())
				return "{\"status\":\"0\"}";
			register(f, call.equals("register_guest.php"));
			return "{\"status\":\"2\"}";
		case "convert.php":
			Player guest = players.values().stream().filter(g -> g.guest && g.deviceId.equals(f.get("device_id")))
					.findFirst().orElse(null);
			if (guest == null)
				return "{\"status\":\"0\"}";
			if (p != null)
				return "{\"status\":\"1\"}";
			players.remove(guest.name);
			guest.name = f.get("username");
			guest.password = f.get("password");
			guest.guest = false;
			players.put(guest.name, guest);
			return "{\"status\":\"2\"}";
		case "push.php":
			long count = p == null ? 0 : p.inbox.stream().filter(m -> !m.read).count();
			return "{\"response\":[{\"msg\":" + q(count == 0 ? "" : "You have " + count + " unread message(s)") + "}]}";
		}
		if (p == null)
			return "{\"status\":\"0\"}";
		switch (call) {
		case "receiver.php":
			return "{" + q(f.get("op")) + ":" + q(p.profile.getOrDefault(f.get("op"), "0")) + "}";
		case "question_new.php":
		case "question2.php":
			return questionSet(p, call.equals("question2.php"), f);
		case "questions_challenge.php":
			p.playing = challenges.get(f.getOrDefault("challengeid", ""));
			return "{\"questionset\":" + json(p.playing == null ? List.of() : p.playing.questions) + "}";
		case "questions_gold.php":
			List<Question> gold = questions.values().stream().filter(g -> g.kind.equals("gold")).toList();
			int order = Integer.parseInt(f.getOrDefault("questorder", "1"));
			List<Question> at = order >= 1 && order <= gold.size() ? List.of(gold.get(order - 1)) : List.of();
			return "{\"questionset\":" + json(at) + ",\"setsize\":" + gold.size() + ",\"setoffset\":0}";
		case "answer.php":
		case "answer2.php":
			return answer(p, f);
		case "notifications.php":
			StringBuilder list = new StringBuilder();
			for (Message m : p.inbox)
				list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"" + m.id + "\",\"title\":" + q(m.title) + "}");
			return "{\"messages\":[" + list + "]}";
		case "pm.php":
			Message m = p.inbox.stream().filter(x -> String.valueOf(x.id).equals(f.get("id"))).findFirst().orElse(null);
			if (m == null)
				return "{\"message\":[]}";
			if ("del".equals(f.get("op"))) {
				p.inbox.remove(m);
				return "{\"status\":\"1\"}";
			}
			m.read = true;
			return "{\"message\":[{\"id\":\"" + m.id + "\",\"title\":" + q(m.title) + ",\"body\":" + q(m.body) + ",\"date\":"
					+ q(m.date) + ",\"extras\":" + q(m.extras) + ",\"challengeid\":" + q(m.challengeId) + ",\"quest_id\":"
					+ q(m.questId) + "}]}";
		case "awards.php":
			return "<html><body><h1>Awards of " + html(nickname(p)) + "</h1><p>Credits: " + p.credits + "</p><p>Right answers: "
					+ p.correct + "</p><p>Best streak: " + p.bestStreak + "</p><p>Badges: " + p.correct / 5
					+ "</p><p>Golden sets completed: " + p.goldSets + "</p></body></html>";
		case "awards2.php":
			StringBuilder rows = new StringBuilder();
			players.values().stream().filter(w -> "3".equals(w.profile.get("net_type")))
					.sorted((a, b) -> b.credits - a.credits)
					.forEach(w -> rows.append("<tr><td>" + html(nickname(w)) + "</td><td>" + w.credits + "</td></tr>"));
			return "<html><body><h1>Winners</h1><table>" + rows + "</table></body></html>";
		case "logoff.php":
			p.session = "";
			return "{\"status\":\"1\"}";
		case "scores.php":
			return scores(p, challenges.get(f.getOrDefault("challengeid", "")));
		case "challenge_avail_list.php":
			StringBuilder avail = new StringBuilder();
			for (Player o : players.values())
				if (o != p && o.available == 1 && !o.guest)
					avail.append(avail.length() == 0 ? "" : ",")
							.append("{\"nickname\":" + q(nickname(o)) + ",\"userid\":\"" + o.id + "\"}");
			return "{\"status\":1,\"list\":[" + avail + "]}";
		case "challenge_available.php":
			p.available = "1".equals(f.get("challenge_status")) ? 1 : 0;
			return "{\"status\":\"1\"}";
		case "challenge_invitation.php":
			return invite(p, f.getOrDefault("challenged", ""));
		case "goldset_completed.php":
			p.goldSets++;
			return "{\"status\":\"1\"}";
		case "get_profile.php":
			return profile(p);
		case "set_profile.php":
			for (String field : List.of("name", "age", "about", "news", "gender", "net_type", "combid"))
				if (f.containsKey(field))
					p.profile.put(field, f.get(field));
			return "{\"status\":\"1\"}";
		}
		return null;
	}

	void register(Map<String, String> f, boolean guest) {
		Player p = new Player();
		p.id = nextPlayer++;
		p.name = f.get("username");
		p.password = f.get("password");
		p.lang = f.getOrDefault("language", "en");
		p.deviceId = f.getOrDefault("device_id", "");
		p.guest = guest;
		p.profile.put("gender", f.getOrDefault("gender", "1"));
		p.profile.put("combid", f.getOrDefault("combid", "1"));
		p.profile.put("name", f.containsKey("fb_first_name") ? f.get("fb_first_name") : p.name.split("@")[0]);
		players.put(p.name, p);
		Message welcome = message(p, "Welcome to Jeebboo", "Answer questions, win credits and challenge your friends.");
		welcome.extras = "http://www.site.example/welcome.html";
		welcome.questId = String.valueOf(questions.values().stream().filter(q -> q.kind.equals("normal"))
				.reduce((a, b) -> b).get().id);
	}

	Message message(Player to, String title, String body) {
		Message m = new Message();
		m.id = nextMessage++;
		m.title = title;
		m.body = body;
		to.inbox.add(m);
		return m;
	}

	String questionSet(Player p, boolean winners, Map<String, String> f) {
		Set<String> invalid = Set.of(f.getOrDefault("invalid", "").split(","));
		List<Question> set = new ArrayList<>();
		for (Question q : questions.values())
			if ((winners ? q.kind.equals("winners") : q.kind.equals("normal") || q.kind.equals("poll"))
					&& !p.answered.contains(q.id) && !invalid.contains(String.valueOf(q.id)))
				set.add(q);
		Question priority = questions.get(parseInt(f.get("priority")));
		if (priority != null && !winners && (priority.kind.equals("normal") || priority.kind.equals("poll"))) {
			set.remove(priority);
			set.add(0, priority);
		}
		return "{\"questionset\":" + json(set) + "}";
	}

	String answer(Player p, Map<String, String> f) {
		Question question = questions.get(parseInt(f.get("question_id")));
		Answer a = question == null ? null
				: question.answers.stream().filter(x -> String.valueOf(x.id).equals(f.get("answer_id"))).findFirst().orElse(null);
		if (a == null)
			return "{\"credits\":\"" + p.credits + "\",\"msg\":\"\",\"result\":\"0\"}";
		p.answered.add(question.id);
		a.chosen++;
		String result = question.kind.equals("poll") ? "2" : a.credits == question.best() ? "1" : "0";
		int before = p.credits;
		if (!result.equals("0"))
			p.credits += a.credits;
		if (p.playing != null && p.playing.questions.contains(question))
			p.playing.results.computeIfAbsent(p, x -> new ArrayList<>()).add(result + "," + (p.credits - before));
		String msg = "";
		Message unannounced = p.inbox.stream().filter(m -> !m.read && !m.announced).findFirst().orElse(null);
		if (result.equals("1")) {
			p.correct++;
			int streak = parseInt(f.get("streak")) + 1;
			if (streak >= 3 && streak > p.bestStreak) {
				p.bestStreak = streak;
				msg = "record";
			} else if (p.correct % 5 == 0)
				msg = "badge";
		}
		if (msg.isEmpty() && p.credits / 100 > before / 100)
			msg = "rank";
		if (msg.isEmpty() && unannounced != null) {
			unannounced.announced = true;
			msg = "pm";
		}
		StringBuilder reply = new StringBuilder("{\"credits\":\"" + p.credits + "\",\"msg\":\"" + msg + "\",\"result\":\"" + result + "\"");
		if (result.equals("2")) {
			int total = question.answers.stream().mapToInt(x -> x.chosen).sum();
			StringBuilder poll = new StringBuilder();
			for (Answer x : question.answers)
				poll.append(poll.length() == 0 ? "[" : ",").append("{\"text\":" + q(x.text) + ",\"value\":" + x.chosen * 100 / total + "}");
			reply.append(",\"poll\":" + q(poll + "]"));
		}
		if (f.containsKey("digit")) {
			p.sweep.append(f.get("digit"));
			reply.append(",\"sweep\":{\"sweepstake\":" + q(p.sweep.toString()) + "}");
		}
		return reply + "}";
	}

	String scores(Player p, Challenge c) {
		List<String> results = c == null ? List.of() : c.results.getOrDefault(p, List.of());
		int correct = 0, wrong = 0, poll = 0, score = 0;
		for (String r : results) {
			String[] part = r.split(",");
			score += Integer.parseInt(part[1]);
			if (part[0].equals("1"))
				correct++;
			else if (part[0].equals("2"))
				poll++;
			else
				wrong++;
		}
		int efficiency = c == null || c.questions.isEmpty() ? 0 : (correct + poll) * 100 / c.questions.size();
		return "{\"scores\":[{\"score\":\"" + score + "\",\"correct\":\"" + correct + "\",\"wrong\":\"" + wrong + "\",\"poll\":\""
				+ poll + "\",\"efficiency\":\"" + efficiency + "\"}]}";
	}

	String invite(Player p, String challenged) {
		Player o = players.get(challenged);
		if (o == null)
			o = players.values().stream().filter(x -> String.valueOf(x.id).equals(challenged)).findFirst().orElse(null);
		if (o == null || o == p)
			return "{\"status\":[{\"challengeid\":\"0\"},{\"errors\":1}]}";
		Challenge c = new Challenge();
		c.id = nextChallenge++;
		questions.values().stream().filter(q -> q.kind.equals("normal")).limit(3).forEach(c.questions::add);
		challenges.put(String.valueOf(c.id), c);
		message(o, "Challenge from " + nickname(p), nickname(p) + " challenges you to " + c.questions.size() + " questions.")
				.challengeId = String.valueOf(c.id);
		return "{\"status\":[{\"challengeid\":\"" + c.id + "\"},{\"errors\":0}]}";
	}

	String profile(Player p) {
		Map<String, String> v = p.profile;
		String gender = choices(v.get("gender"), "1", "Male", "2", "Female");
		String network = choices(v.getOrDefault("net_type", "0"), "0", "Normal game", "3", "Winners game");
		return "{\"profile\":[" + field("name", "Nickname", "text", q(v.get("name")), "0") + ","
				+ field("age", "Age", "num", q(v.getOrDefault("age", "")), "0") + ","
				+ field("about", "About me", "desc", q(v.getOrDefault("about", "")), "0") + ","
				+ field("news", "News", "checkbox", q("Send me news"), v.getOrDefault("news", "0")) + ","
				+ field("gender", "Gender", "radiogroup", gender, "0") + ","
				+ field("net_type", "Network", "combo", network, "0") + ","
				+ field("combid", "Country", "combid", q(v.get("combid")), "0") + "]}";
	}

	static String field(String id, String title, String type, String value, String status) {
		return "{\"field_id\":" + q(id) + ",\"field_title\":" + q(title) + ",\"field_type\":" + q(type) + ",\"field_value\":"
				+ value + ",\"field_status\":" + q(status) + "}";
	}

	static String choices(String selected, String... idValue) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < idValue.length; i += 2)
			s.append(i == 0 ? "[" : ",").append("{\"id\":" + q(idValue[i]) + ",\"value\":" + q(idValue[i + 1])
					+ ",\"status\":\"" + (idValue[i].equals(selected) ? 1 : 0) + "\"}");
		return s + "]";
	}

	static String json(List<Question> set) {
		StringBuilder s = new StringBuilder("[");
		for (Question q : set) {
			s.append(s.length() == 1 ? "" : ",").append("{\"id\":\"" + q.id + "\",\"question\":" + q(q.text) + ",\"answers\":[");
			for (int i = 0; i < q.answers.size(); i++) {
				Answer a = q.answers.get(i);
				s.append(i == 0 ? "" : ",").append("{\"id\":\"" + a.id + "\",\"text\":" + q(a.text) + ",\"credits\":\"" + a.credits + "\"}");
			}
			s.append("]}");
		}
		return s + "]";
	}

	static byte[] banner(String locale) throws Exception {
		if (!BANNER_LANGUAGES.contains(locale.split("_")[0]))
			return new byte[0];
		BufferedImage image = new BufferedImage(320, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x0D3B66));
		g.fillRect(0, 0, 320, 60);
		g.setColor(Color.WHITE);
		g.drawString("Jeebboo " + locale, 20, 35);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	static String nickname(Player p) {
		return p.profile.getOrDefault("name", p.name);
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}

	static String q(String s) {
		if (s == null)
			return "\"\"";
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray())
			out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return out + "\"";
	}
}
