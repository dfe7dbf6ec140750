// Stands in for the hosting platform: runs "Service method [JSON arguments]" lines from standard input.
package host;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;

import kd.ai.gai.mservice.GaiPromptServiceImpl;
import kd.ai.gai.mservice.GaiServiceImpl;

public class GaiHost {

	public static void main(String[] args) {
		GaiPromptServiceImpl prompt = new GaiPromptServiceImpl(m -> System.out.println("GaiCallBackService.notify " + m),
				m -> System.out.println("GaiPromptCallBackService.notify " + m));
		GaiServiceImpl sideBar = new GaiServiceImpl(prompt);
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			try {
				String[] call = in.nextLine().split(" ", 3);
				int count = JSON.parseArray(call[2]).size();
				Method method = Arrays.stream(Class.forName("kd.ai.gai.mservice." + call[0]).getMethods())
						.filter(m -> m.getName().equals(call[1]) && m.getParameterCount() == count).findFirst().orElseThrow();
				System.out.println(JSON.toJSONString(method.invoke(call[0].equals("GaiService") ? sideBar : prompt, JSON.parseArray(call[2], method.getGenericParameterTypes()).toArray())));
			} catch (Exception e) {
				System.out.println("error: " + (e.getCause() == null ? e : e.getCause()));
			}
		}
	}
}
