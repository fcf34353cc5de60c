package com.calletro.genericapp.interfaces;

import com.calletro.model.APProgram;

import java.util.List;

/**
 * Told when the programs of a channel's day were loaded.
 */
public interface IProgramsLoaderListener {

    void onProgramsLoaded(List<APProgram> programs);

    void onProgramsLoadException(Exception e);
}
