package com.fenralia.webpf.task;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * The filter for parse of structure XML.<br/>
 * The filter gets only the Element nodes in line with constant conditions.
 * 
 */
public class StructureInformationNodeFilter implements NodeFilter {

    /**
     * FILTER_SKIP, unlike FILTER_REJECT, drops only the element itself, so diagrams inside
     * packages or other containers are still reached. Non-element nodes are accepted, so callers
     * must check the node type.
     */
    @Override
    public short acceptNode(Node n) {
        if (Node.ELEMENT_NODE == n.getNodeType()) {
            String tagName = ((Element) n).getTagName();

            if (!isDiagram(tagName)) {
                return NodeFilter.FILTER_SKIP; // ignore the node, but visit sub-tree
            }
        }
        return NodeFilter.FILTER_ACCEPT;
    }

    /**
     * Determine whether the current node is the tagged one of diagram.
     * 
     * @param tagName
     *            tag name of the element
     * @return true if the diagram
     */
    private boolean isDiagram(String tagName) {

        // Mind map
        if (    "MindMap".equals(tagName)
        ) {
            // Tag names are compared case-sensitively. An element type not listed in this method
            // is never recorded as a diagram.
            return true;
        }
        
        // Package(Model) related diagrams
        if (    "UsecaseDiagram".equals(tagName)
             || "ClassDiagram".equals(tagName) 
             || "ComponentDiagram".equals(tagName)
             || "DeploymentDiagram".equals(tagName)
             || "StateChartDiagram".equals(tagName)
             || "ActivityDiagram".equals(tagName)
             || "SequenceDiagram".equals(tagName)
             || "CommunicationDiagram".equals(tagName)
             || "CompositeStructureDiagram".equals(tagName)
             || "FlowChartDiagram".equals(tagName)
             || "ERDiagram".equals(tagName)
             || "DataFlowDiagram".equals(tagName)
             || "MatrixDiagram".equals(tagName)
             || "RequirementTable".equals(tagName)
             || "RequirementDiagram".equals(tagName)
             || "TraceabilityMap".equals(tagName)
        ) {
            return true;
        }

        // RTC related diagrams
        if (    "RtcSystemStructureDiagram".equals(tagName)
             || "RtcComponentStructureDiagram".equals(tagName)
        ) {
            return true;
        }
        
        return false;
    }

}
