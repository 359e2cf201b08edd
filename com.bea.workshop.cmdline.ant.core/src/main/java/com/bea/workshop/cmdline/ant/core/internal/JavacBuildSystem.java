package com.bea.workshop.cmdline.ant.core.internal;

import com.bea.workshop.cmdline.scriptgen.core.AbstractAntScriptCustomizer;
import com.bea.workshop.cmdline.scriptgen.core.AntScript;

import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * Customizes a generated Ant build script to use the JDK compiler.
 * <p>
 * Adds stuff to "@build" and "@clean".
 */
public class JavacBuildSystem extends AbstractAntScriptCustomizer {

    /**
     * Project and conditions are ignored, so every script gets the same "build" and "clean"
     * fragments at these markers.
     */
    public void customize(IProject project, AntScript script, Map<String, Object> conditions) {
        script.insert("@build", resource("build"), 4);
        script.insert("@clean", resource("clean"), 4);

    }

}
