// Stands in for the model server: answers chat completions with "<model> #<messages>: <last content>".
package llm;

import java.io.IOException;
import java.net.InetSocketAddress;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;
import com.sun.net.httpserver.HttpServer;

public class LlmServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Object request = JSON.parse(exchange.getRequestBody().readAllBytes());
			String content = JSONPath.eval(request, "$.model") + " #" + JSONPath.size(request, "$.messages") + ": " + JSONPath.eval(request, "$.messages[-1].content");
			byte[] body = ("{\"choices\":[{\"message\":{\"content\":" + JSON.toJSONString(content) + "}}]}").getBytes("UTF-8");
			// Always answers 200 with only the message content, whatever the method, path or
			// model, unlike a real model server.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
