// Stand-in for the modelling tool's command-line exporter, which no registry serves. It reads a
// plain text model instead of the tool's model format and draws blank images.
package com.fenralia.jude.cmdline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

/**
 * Usage: <code>-js -f &lt;model&gt; -o &lt;projectDir&gt; -s &lt;structInfo.xml&gt; -dpi n -w n</code>.
 * <p>
 * The model is UTF-8 text, one diagram a line: a diagram element name, a space and the diagram's
 * name; blank lines are ignored. For the model <code>&lt;id&gt;.&lt;ext&gt;</code> the n-th
 * diagram (from 1) gets the path <code>&lt;id&gt;/n</code>, a blank PNG <code>-w</code> pixels
 * square at <code>&lt;projectDir&gt;/&lt;path&gt;.png</code> and an empty one-frame SWF of the
 * same size at <code>&lt;projectDir&gt;/&lt;path&gt;.swf</code>. The structure XML lists the
 * diagrams with name, id (from the line and its occurrence, so it stays the same on a new
 * upload), updatedAt (the model file's time) and path. <code>-dpi</code> is accepted and unused.
 */
public class JudeCommandRunner {

    public static final int SUCCESS = 0;
    public static final int COMMAND_EXEC_FAILED = 1;
    public static final int NOT_SUPPORTED_FILE = 2;
    public static final int BAD_PROJECT = 3;

    private static final List<String> EXTENSIONS = Arrays.asList("jude", "juth", "asta", "rtcm");

    private static final List<String> DIAGRAMS = Arrays.asList("MindMap", "UsecaseDiagram",
            "ClassDiagram", "ComponentDiagram", "DeploymentDiagram", "StateChartDiagram",
            "ActivityDiagram", "SequenceDiagram", "CommunicationDiagram", "CompositeStructureDiagram",
            "FlowChartDiagram", "ERDiagram", "DataFlowDiagram", "MatrixDiagram", "RequirementTable",
            "RequirementDiagram", "TraceabilityMap", "RtcSystemStructureDiagram",
            "RtcComponentStructureDiagram");

    public static void main(String[] args) {
        System.exit(run(args));
    }

    private static int run(String[] args) {
        Map<String, String> options = new HashMap<String, String>();
        for (int i = 0; i < args.length; i++) {
            if (!args[i].equals("-js") && i + 1 < args.length) {
                options.put(args[i], args[++i]);
            }
        }
        String model = options.get("-f");
        String projectDir = options.get("-o");
        String structure = options.get("-s");
        if (model == null || projectDir == null || structure == null) {
            System.err.println("usage: -js -f <model> -o <projectDir> -s <structInfo.xml> -dpi n -w n");
            return COMMAND_EXEC_FAILED;
        }
        File modelFile = new File(model);
        String name = modelFile.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || !EXTENSIONS.contains(name.substring(dot + 1))) {
            System.err.println("Not a supported model file: " + model);
            return NOT_SUPPORTED_FILE;
        }
        String judeFileId = name.substring(0, dot);

        List<String[]> diagrams = new ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(modelFile.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                int space = line.indexOf(' ');
                if (space < 0 || !DIAGRAMS.contains(line.substring(0, space))
                        || line.substring(space + 1).trim().isEmpty()) {
                    System.err.println("Not a diagram line: " + line);
                    return BAD_PROJECT;
                }
                diagrams.add(new String[] {line.substring(0, space), line.substring(space + 1).trim()});
            }
        } catch (IOException e) {
            System.err.println("Cannot read the model: " + e);
            return BAD_PROJECT;
        }
        if (diagrams.isEmpty()) {
            System.err.println("The model holds no diagram: " + model);
            return BAD_PROJECT;
        }

        try {
            int width = Integer.parseInt(options.containsKey("-w") ? options.get("-w") : "120");
            String updatedAt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                    .format(new Date(modelFile.lastModified()));
            new File(projectDir, judeFileId).mkdirs();
            new File(structure).getAbsoluteFile().getParentFile().mkdirs();
            Map<String, Integer> seen = new HashMap<String, Integer>();
            OutputStream out = new FileOutputStream(structure);
            try {
                XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
                xml.writeStartDocument("UTF-8", "1.0");
                xml.writeStartElement("Model");
                for (int n = 1; n <= diagrams.size(); n++) {
                    String[] d = diagrams.get(n - 1);
                    String key = d[0] + " " + d[1];
                    int occurrence = seen.containsKey(key) ? seen.get(key) + 1 : 1;
                    seen.put(key, occurrence);
                    String path = judeFileId + "/" + n;
                    xml.writeEmptyElement(d[0]);
                    xml.writeAttribute("name", d[1]);
                    xml.writeAttribute("id", UUID.nameUUIDFromBytes(
                            (key + "\n" + occurrence).getBytes(StandardCharsets.UTF_8)).toString());
                    xml.writeAttribute("updatedAt", updatedAt);
                    xml.writeAttribute("path", path);
                    writePng(new File(projectDir, path + ".png"), width);
                    writeSwf(new File(projectDir, path + ".swf"), width);
                }
                xml.writeEndDocument();
                xml.close();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            System.err.println("Export failed: " + e);
            return COMMAND_EXEC_FAILED;
        }
        return SUCCESS;
    }

    private static void writePng(File file, int width) throws IOException {
        BufferedImage image = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, width);
        g.dispose();
        ImageIO.write(image, "png", file);
    }

    /**
     * Uncompressed SWF 6: header with a frame of width x width pixels, 12 frames per second, one
     * frame, then a ShowFrame tag and the End tag.
     */
    private static void writeSwf(File file, int width) throws IOException {
        int twips = width * 20;
        int nbits = 32 - Integer.numberOfLeadingZeros(twips) + 1;
        // RECT: 5 bits Nbits, then Xmin, Xmax, Ymin, Ymax with Nbits each, padded to a byte.
        long[] fields = {nbits, 0, twips, 0, twips};
        int[] sizes = {5, nbits, nbits, nbits, nbits};
        ByteArrayOutputStream rect = new ByteArrayOutputStream();
        int acc = 0;
        int used = 0;
        for (int i = 0; i < fields.length; i++) {
            for (int b = sizes[i] - 1; b >= 0; b--) {
                acc = (acc << 1) | (int) ((fields[i] >> b) & 1);
                if (++used == 8) {
                    rect.write(acc);
                    acc = 0;
                    used = 0;
                }
            }
        }
        if (used > 0) {
            rect.write(acc << (8 - used));
        }
        byte[] body = rect.toByteArray();
        int length = 8 + body.length + 4 + 4;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeBytes("FWS");
            out.writeByte(6);
            out.writeInt(Integer.reverseBytes(length));
            out.write(body);
            out.write(new byte[] {0, 12, 1, 0, 0x40, 0, 0, 0});
        } finally {
            out.close();
        }
    }
}
