/*
 * Records, for each source file, the graph resource numbers of its variables and definition
 * positions. All fields are public and mutable, and PlanClusterSetsTest expects
 * PlanClusterSets.apply to rewrite these numbers when it renumbers the graph.
 */
package org.daldaren.graph.compiler;

/**
 * Where the compiled graph's resources come from in the source files.
 */
public class SourceInfo {

    public SourceFile[] sourceFiles;

    public SourceInfo(SourceFile... sourceFiles) {
        this.sourceFiles = sourceFiles;
    }

    public static class SourceFile {

        public Variable[] variables;
        public DefinitionPosition[] definitionPositions;

        public SourceFile(Variable[] variables, DefinitionPosition[] definitionPositions) {
            this.variables = variables;
            this.definitionPositions = definitionPositions;
        }

    }

    public static class Variable {

        /**
         * A resource number of the compiled graph, rewritten when the graph is renumbered.
         */
        public int resource;

        public Variable(int resource) {
            this.resource = resource;
        }

    }

    public static class DefinitionPosition {

        public int resource;

        public DefinitionPosition(int resource) {
            this.resource = resource;
        }

    }

}
