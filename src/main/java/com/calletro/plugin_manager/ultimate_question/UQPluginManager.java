/*
 * Looks up, among the general plugins the plugin manager has initiated, one whose instance
 * implements the storage interface for users' answers to questions.
 */
package com.calletro.plugin_manager.ultimate_question;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;

public class UQPluginManager {
    public static final String TAG = "UQPluginManager";
    private static final String PLUGIN_NAME = "ultimate_question_plugin";


    //Returns the last initiated general plugin that implements UltimateQuestionDbInterface, or null if there is none

    public static UltimateQuestionDbInterface getUltimateQuestionsDbPlugin() {

        UltimateQuestionDbInterface ultimateQuestionDbInterface = null;

        for (PluginManager.InitiatedPlugin initiatedPlugin : PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.GENERAL)) {
            // A null instance fails instanceof, so such entries are skipped without any cast being
            // attempted.
            if (initiatedPlugin.instance instanceof UltimateQuestionDbInterface) {
                ultimateQuestionDbInterface = (UltimateQuestionDbInterface) initiatedPlugin.instance;
            }

        }

        return ultimateQuestionDbInterface;
    }

}
