package kd.ai.gai.mservice;

import java.util.Map;

/**
 * Synchronous calls returning the model reply directly; the history variant accepts an empty or
 * null historyID to start a new conversation.
 */
public interface GaiPromptOpenAPIService {

	/**
	 * 同步执行入口,用于执行外部应用的命令，未使用历史消息功能。
	 * @param isSaveDocument  是否保存文档：true或false
	 *                        true：覆盖文档，会将大模型的回复内容覆盖到原文档中
	 *                        false：不覆盖文档，仅返回大模型的回复结果
	 * @param cmdTemplateName 命令模版名称
	 * @param text 用户输入的消息
	 * @param param  {"streamToDocument":"true"}
	 *                        streamToDocument：流式生成的过程中输出显示在文档中：true 或false,进需要在编辑器中生成文档内容的时候用
	 * @return 大模型的回复
	 */
	Map<String, Object> syncCall(boolean isSaveDocument,String cmdTemplateName, String text,Map<String, String> param);



	/**
	 * 同步执行入口,用于执行外部应用的命令，使用历史消息功能
	 * @param historyID  对话id，第一次调用启动会话的时候可以传空串或者null
	 * @param isSaveDocument 是否保存文档：true或false
	 *                        true：覆盖文档，会将大模型的回复内容覆盖到原文档中
	 *                        false：不覆盖文档，仅返回大模型的回复结果
	 * @param cmdTemplateName 命令模版名称
	 * @param text 用户输入的消息
	 * @param param  {"streamToDocument":"true"}
	 *                        streamToDocument：流式生成的过程中输出显示在文档中：true 或false,进需要在编辑器中生成文档内容的时候用
	 * @return 大模型的回复
	 */
	Map<String, Object> syncCallUseHistoryMsg(String historyID, boolean isSaveDocument,String cmdTemplateName, String text,Map<String, String> param);



}
