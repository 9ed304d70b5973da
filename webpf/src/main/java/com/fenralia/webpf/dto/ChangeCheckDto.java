package com.fenralia.webpf.dto;

import com.fenralia.webpf.entity.JudeFile;
import com.fenralia.webpf.entity.Project;

import java.io.Serializable;

/**
 * The project and file a comment's diagram belongs to, carried in CommentDto.changeCheck. Plain
 * transfer object, not a container component.
 */
public class ChangeCheckDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Project project;
    private JudeFile judeFile;

    public void setProject(Project project) {
        this.project = project;
    }

    public void setJudeFile(JudeFile judeFile) {
        this.judeFile = judeFile;
    }
}
