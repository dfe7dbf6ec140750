/*
 * Runs one-question side bar processes, each asking the model on its own thread. A state is
 * recorded under login, parent bill number and bill ID, so a later select can report it through
 * the prompt service's document callback. sideBarInit sets the model and template directory for
 * later starts; left null they fall back to the gai.llm.model property and classpath templates.
 */
package kd.ai.gai.mservice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Side bar: a process per login and parent bill.
 */
public class GaiServiceImpl implements GaiService {

	private final GaiPromptServiceImpl prompt;
	private final Map<String, String> states = new ConcurrentHashMap<>();
	private String model;
	private String dir;

	public GaiServiceImpl(GaiPromptServiceImpl prompt) {
		this.prompt = prompt;
	}

	public void sideBarInit(String model, String dir) {
		this.model = model;
		this.dir = dir;
	}

	public void startProcessInSideBar(long loginID, String cmdtemplate, Map<String, String> param) {
		String question = GaiPromptServiceImpl.fill(GaiPromptServiceImpl.template(dir, cmdtemplate), param, null);
		String process = loginID + "/" + param.get("parentBillNo") + "/" + param.get("parentBillID");
		states.put(process, "running");
		new Thread(() -> {
			try {
				String answer = GaiPromptServiceImpl.ask(model, List.of(Map.of("role", "user", "content", question)));
				// The state becomes "finished" before the callback, so a select right after the
				// answer already sees it.
				states.put(process, "finished");
				prompt.promptCallBack.notify(Map.of("modifyMsg", answer, "toDocument", "" + "true".equals(param.get("streamToDocument")), "document", ""));
			} catch (RuntimeException e) {
				states.put(process, "failed: " + e.getMessage());
			}
		}).start();
	}

	public void selectProcessInSideBar(long loginID, String parentBillNo, String parentBillID) {
		prompt.promptCallBack.notify(Map.of("modifyMsg", states.getOrDefault(loginID + "/" + parentBillNo + "/" + parentBillID, "none"), "toDocument", "false", "document", ""));
	}
}
