/*
 * Declares one callback that receives paragraph results as a list of maps, each pairing a
 * paragraph index with its answer.
 */
package kd.ai.gai.mservice;

import java.util.ArrayList;
import java.util.Map;

public interface GaiCallBackService {

	/**
	 * 文档回调入口
	 * @param modify 内容格式[{"text":"123","answer":"234"},{"text":"456","answer":"567"}]
	 *               其中"text":是段落索引
	 *                  "answer":是段落结果
	 */
	void notify(ArrayList<Map<String, String>> modify);

}
