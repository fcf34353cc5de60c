package com.calletro.genericapp.configuration;

/**
 * The generic app's configuration of the program reminder dialog, handed to
 * APDynamicConfiguration when the app starts. The generic app keeps the default dialog.
 */
public class ProgramReminderDialogConfiguration {
}
