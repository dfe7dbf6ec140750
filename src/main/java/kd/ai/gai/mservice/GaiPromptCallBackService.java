package kd.ai.gai.mservice;

import java.util.Map;

public interface GaiPromptCallBackService {

	/**
	 * 文档回调入口
	 * @param modify 内容格式 {"modifyMsg":"XXXX","toDocument":"true","document":"XXX"}
	 *               modifyMsg：修改的内容
	 *               toDocument:覆盖文档：true；侧边栏：false或不传
	 *               document：历史消息内容，可以不传
	 *               document：历史消息内容，只有在toDocument为true的时候需要传入，如果不需要保存文档，document可以传空字符串
	 *               格式固定{"modifyMsg":"XXXX","toDocument":"true","document":""}
	 */
	void notify(Map<String, Object> modify);

}
