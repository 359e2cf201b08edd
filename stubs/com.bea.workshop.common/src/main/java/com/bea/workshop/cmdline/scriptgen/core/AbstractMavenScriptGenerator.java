package com.bea.workshop.cmdline.scriptgen.core;

/**
 * Stand-in for the maker's Maven generator base class: a pom.xml is built from templates as an
 * Ant script is.
 */
public abstract class AbstractMavenScriptGenerator extends AbstractAntScriptGenerator {
}
