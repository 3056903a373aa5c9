// Stand-in for the servers the app talks to, on one small HTTP server on localhost, keeping real state:
// the game server's CheckNonce (/game/), Facebook's Graph API (/graph/, from stubs/graph.json) and Twitter's
// API (/twitter/). start() points the code at it through system properties: aquacity.game.url,
// facebook.graph.url and twitter4j's own configuration properties.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer
{
	private static HttpServer sServer;
	private static int sPort;
	private static int sCounter;
	private static final Map<String, String> sNonces = new HashMap<String, String>();
	private static final Set<String> sGraphTokens = new HashSet<String>();
	private static final Map<String, List<String>> sFeeds = new HashMap<String, List<String>>();
	private static final Map<String, String> sTwitterCallbacks = new HashMap<String, String>();
	private static final Map<String, String> sTwitterVerifiers = new HashMap<String, String>();
	private static final Map<String, List<String>> sStatuses = new HashMap<String, List<String>>();
	private static JSONObject sGraph;
	private static boolean sLiked = true;

	public static synchronized void start() throws Exception
	{
		if (sServer != null)
			return;
		sGraph = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/graph.json")), StandardCharsets.UTF_8));
		sServer = HttpServer.create(new InetSocketAddress("localhost", sPort), 0);
		sPort = sServer.getAddress().getPort();
		sServer.createContext("/", StandInServer::handle);
		sServer.start();
		String base = "http://localhost:" + sPort;
		System.setProperty("aquacity.game.url", base + "/game/");
		System.setProperty("facebook.graph.url", base + "/graph/");
		System.setProperty("twitter4j.restBaseURL", base + "/twitter/1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "/twitter/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "/twitter/oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", base + "/twitter/oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "/twitter/oauth/access_token");
		System.out.println("stand-in server on " + base);
	}

	public static synchronized void stop()
	{
		if (sServer != null)
			sServer.stop(0);
		sServer = null;
	}

	public static synchronized void setLiked(boolean liked)
	{
		sLiked = liked;
	}

	public static synchronized List<String> feed(String id)
	{
		return new ArrayList<String>(sFeeds.getOrDefault(id, new ArrayList<String>()));
	}

	public static synchronized List<String> statuses(String token)
	{
		return new ArrayList<String>(sStatuses.getOrDefault(token, new ArrayList<String>()));
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth "))
			params.putAll(parse(header.substring(6).replaceAll("\"", "").replaceAll(",\\s*", "&")));
		String[] answer;
		synchronized (StandInServer.class)
		{
			try
			{
				if (path.startsWith("/game/"))
					answer = game(path.substring(6), params);
				else if (path.startsWith("/graph/"))
					answer = graph(exchange.getRequestMethod(), path.substring(7), params);
				else if (path.startsWith("/twitter/"))
					answer = twitter(path.substring(9), params);
				else
					answer = new String[] {"404", "not found"};
			}
			catch (Exception e)
			{
				answer = new String[] {"500", String.valueOf(e)};
			}
		}
		System.out.println("  [server: " + exchange.getRequestMethod() + " " + path + " -> " + answer[0] + " " + answer[1] + "]");
		byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
		if (answer[0].equals("302"))
			exchange.getResponseHeaders().add("Location", answer[1]);
		exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String[] game(String path, Map<String, String> params)
	{
		if (!path.equals("CheckNonce"))
			return new String[] {"404", "not found"};
		String nonce = params.get("nonce");
		String state = sNonces.get(nonce);
		if ("buy".equals(params.get("action")))
		{
			if (state != null)
				return new String[] {"200", "ER:nonce already exists"};
			sNonces.put(nonce, "bought");
			return new String[] {"200", "OK"};
		}
		if ("refund".equals(params.get("action")) && "bought".equals(state))
		{
			sNonces.put(nonce, "refunded");
			return new String[] {"200", "OK"};
		}
		return new String[] {"200", "ER:nonce cannot be refund"};
	}

	private static String[] graph(String method, String path, Map<String, String> params) throws Exception
	{
		if (path.equals("oauth/access_token"))
		{
			// Any request to oauth/access_token gets a fresh token, and no client id, secret or
			// code is checked, unlike the Graph API, which rejects a token request without valid
			// ones.
			String token = "fb-token-" + (++sCounter);
			sGraphTokens.add(token);
			return new String[] {"200", new JSONObject().put("access_token", token).put("expires_in", 3600).toString()};
		}
		if (!sGraphTokens.contains(params.get("access_token")))
			return new String[] {"400", "{\"error\":\"invalid access token\"}"};
		JSONObject user = sGraph.getJSONObject("user");
		String[] parts = path.replaceFirst("^me(/|$)", user.getString("id") + "$1").split("/");
		JSONObject person = person(parts[0]);
		if (person == null)
			return new String[] {"404", "{\"error\":\"unknown object\"}"};
		if (parts.length == 1)
			return new String[] {"200", person.toString()};
		if (parts[1].equals("friends"))
		{
			JSONArray friends = new JSONArray();
			if (person == user)
				friends = sGraph.getJSONArray("friends");
			else
				friends.put(user);
			return new String[] {"200", new JSONObject().put("data", friends).toString()};
		}
		if (parts[1].equals("likes") && parts.length == 3)
		{
			JSONArray likes = new JSONArray();
			JSONArray all = sGraph.getJSONArray("likes");
			for (int i = 0; i < all.length() && sLiked; i++)
				if (all.getJSONObject(i).getString("id").equals(parts[2]))
					likes.put(all.getJSONObject(i));
			return new String[] {"200", new JSONObject().put("data", likes).toString()};
		}
		if (parts[1].equals("feed") && method.equals("POST"))
		{
			params.remove("access_token");
			List<String> feed = sFeeds.computeIfAbsent(parts[0], k -> new ArrayList<String>());
			feed.add(new JSONObject(params).toString());
			return new String[] {"200", new JSONObject().put("id", parts[0] + "_" + feed.size()).toString()};
		}
		return new String[] {"404", "{\"error\":\"unknown path\"}"};
	}

	private static JSONObject person(String id) throws Exception
	{
		JSONObject user = sGraph.getJSONObject("user");
		if (user.getString("id").equals(id))
			return user;
		JSONArray friends = sGraph.getJSONArray("friends");
		for (int i = 0; i < friends.length(); i++)
			if (friends.getJSONObject(i).getString("id").equals(id))
				return friends.getJSONObject(i);
		return null;
	}

	private static String[] twitter(String path, Map<String, String> params) throws Exception
	{
		// OAuth signatures, consumer keys and token secrets are never checked here, unlike
		// Twitter, which rejects any request whose signature does not match.
		String token = params.get("oauth_token");
		int n = ++sCounter;
		if (path.equals("oauth/request_token"))
		{
			sTwitterCallbacks.put("rt-" + n, params.get("oauth_callback"));
			return new String[] {"200", "oauth_token=rt-" + n + "&oauth_token_secret=rts-" + n + "&oauth_callback_confirmed=true"};
		}
		// Authorize redirects at once to the stored callback with a verifier, where Twitter first
		// shows a page on which the player signs in and approves the app.
		if (path.equals("oauth/authorize") && sTwitterCallbacks.containsKey(token))
		{
			sTwitterVerifiers.put(token, "v-" + n);
			return new String[] {"302", sTwitterCallbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=v-" + n};
		}
		// Every access token granted here is for the same fixed account, user id 2001 and screen
		// name player, whoever would have signed in.
		if (path.equals("oauth/access_token") && params.get("oauth_verifier") != null
			&& params.get("oauth_verifier").equals(sTwitterVerifiers.remove(token)))
			return new String[] {"200", "oauth_token=at-" + n + "&oauth_token_secret=ats-" + n + "&user_id=2001&screen_name=player"};
		// The same status text can be posted any number of times, where Twitter rejects a status
		// that duplicates a recent one from the same account.
		if (path.equals("1.1/statuses/update.json") && token != null && params.get("status") != null)
		{
			sStatuses.computeIfAbsent(token, k -> new ArrayList<String>()).add(params.get("status"));
			return new String[] {"200", new JSONObject().put("id", n).put("text", params.get("status")).toString()};
		}
		return new String[] {"401", "{\"errors\":[{\"message\":\"not authorized\"}]}"};
	}

	private static Map<String, String> parse(String text)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (text == null || text.isEmpty())
			return map;
		for (String pair : text.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}
}
