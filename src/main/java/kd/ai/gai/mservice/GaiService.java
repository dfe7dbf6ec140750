/*
 * Declares side-bar operations: initialising for a model and directory, starting a process from a
 * command template for a login, and querying process state.
 */
package kd.ai.gai.mservice;

import java.util.Map;

public interface GaiService {
    /**
     * gai侧边栏初始化
     * @param dir 开发目录
     */
    void sideBarInit(String model, String dir);

    /**
     * 启动流程
     */
    void startProcessInSideBar(long loginID, String cmdtemplate, Map<String, String> param);

    /**
     * 查询当前节点流程执行状态，仅在页面切换模版时调用
     */
    void selectProcessInSideBar(long loginID, String parentBillNo, String parentBillID);




}
