package com.fenralia.webpf.bean.csv;

import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.constraint.StrNotNullOrEmpty;
import org.supercsv.cellprocessor.ift.CellProcessor;

/**
 * One row of a projects CSV file with the header projectname, summary. The processors go by
 * column position: the first column (the project name, the key registerAll checks) must be
 * non-empty, the summary may be empty.
 */
public class ProjectBean {
    public static CellProcessor[] processors = new CellProcessor[] {
        new StrNotNullOrEmpty(), new Optional() };

    private String projectname;
    private String summary;

    public String getProjectname() {
        return projectname;
    }
    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }
    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
}
