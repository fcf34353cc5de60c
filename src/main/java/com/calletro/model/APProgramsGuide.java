package com.calletro.model;

import java.util.List;

/**
 * A list of programs (a page of a channel's or a show's schedule).
 */
public class APProgramsGuide extends APModel {

    protected List<APProgram> programs;

    public APProgramsGuide() {
    }

    public APProgramsGuide(List<APProgram> programs) {
        this.programs = programs;
    }

    public List<APProgram> getPrograms() {
        return programs;
    }
}
