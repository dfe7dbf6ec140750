package kd.ai.gai.mservice;

import java.util.Map;

/**
 * Asynchronous calls return a map whose "longtime" entry holds the message ID; billPK should be 0
 * when isSaveDocument is false, since no bill is saved.
 */
public interface GaiPromptService {

	/**
	 * 异步执行入口,用于执行外部应用的命令，未使用历史消息功能
	 * @param param {"streamToDocument":"true"}
	 *              streamToDocument：流式生成的过程中输出显示在文档中：true 或false,进需要在编辑器中生成文档内容的时候用
	 * @param isSaveDocument  是否保存文档：true或false
	 * @param billPK  单据pk(一般isSaveDocument = true的时候需要传入，需要保存文档的单据)；直接传0（isSaveDocument=false，不需要保存单据）
	 * @param cmdTemplateName 命令模版名称
	 * @param text 用户输入的消息
	 * @return longtime：保存当前执行的消息ID
	 */
	Map<String,Object> asyncCall(Map<String, String> param,boolean isSaveDocument,long billPK,String cmdTemplateName,Map<String, String> text);

	/**
	 * 异步执行入口,用于执行外部应用的命令,使用历史消息功能
	 * @param param  {"streamToDocument":"true"}
	 *              streamToDocument：流式生成的过程中输出显示在文档中：true 或false,进需要在编辑器中生成文档内容的时候用
	 * @param historyID  对话id，第一次调用启动会话的时候可以传空串或者null.建议在采纳或使用文档生成内容时，保存该对话ID。续接对话时，请传入该对话ID。
	 * @param isSaveDocument  是否保存文档：true或false
	 * @param billPK  单据pk(一般isSaveDocument = true的时候需要传入，需要保存文档的单据)；直接传0（isSaveDocument=false，不需要保存单据）
	 * @param cmdTemplateName 命令模版名称
	 * @param text 用户输入的消息
	 * @return longtime：保存当前执行的消息ID
	 */
	Map<String, Object> asyncCallUseHistoryMsg(Map<String, String> param,String historyID,boolean isSaveDocument,long billPK,String cmdTemplateName,Map<String, String> text);




	/**
	 * 同步执行入口,用于执行外部应用的命令，未使用历史消息功能。
	 * @param billPK  单据pk(一般isSaveDocument = true的时候需要传入，需要保存文档的单据)；直接传0（isSaveDocument=false，不需要保存单据）
	 * @param cmdTemplateName 命令模版名称
	 * @param param  {"streamToDocument":"true"}
	 *                        streamToDocument：流式生成的过程中输出显示在文档中：true 或false,进需要在编辑器中生成文档内容的时候用
	 * @return 大模型的回复
	 */
	Map<String, Object> syncCall(long billPK,String cmdTemplateName, Map<String, String> param);

	/**
	 * 同步执行入口,用于执行外部应用的命令，使用历史消息功能
	 * @param historyID  对话id，第一次调用启动会话的时候可以传空串或者null
	 * @param billPK  单据pk(一般isSaveDocument = true的时候需要传入，需要保存文档的单据)；直接传0（isSaveDocument=false，不需要保存单据）
	 * @param cmdTemplateName 命令模版名称
	 * @param param  {"streamToDocument":"true"}
	 *                        streamToDocument：流式生成的过程中输出显示在文档中：true 或false,进需要在编辑器中生成文档内容的时候用
	 * @return 大模型的回复
	 */
	Map<String, Object> syncCallUseHistoryMsg(String historyID,long billPK,String cmdTemplateName, Map<String, String> param);



}
