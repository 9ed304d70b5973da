/*
 * Turns comments and shared projects into XML and writes it to a PrintWriter. Each write method
 * copies fields from the DTOs or entities into JAXB beans and passes free text through
 * prepareAttributeValue. It then marshals the bean with JAXB.marshal into a StringWriter and hands
 * the result to replaceEscapeString, which restores the character references, prints and flushes.
 * prepareAttributeValue runs normalizeNewlines first, so every line break reaches the space and
 * tab handling as a single LF.
 */
package com.fenralia.webpf.util;

import com.fenralia.webpf.bean.xml.CommentBean;
import com.fenralia.webpf.bean.xml.CommentsBean;
import com.fenralia.webpf.bean.xml.JudeFileBean;
import com.fenralia.webpf.bean.xml.ShareProjectBean;
import com.fenralia.webpf.bean.xml.ShareProjectsBean;
import com.fenralia.webpf.dto.CommentDto;
import com.fenralia.webpf.entity.JudeFile;
import com.fenralia.webpf.entity.Project;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class XMLUtil {
	public static final String XML_CONTENT_TYPE = "application/xml; charset=UTF-8";
	/**
	 * This is the form PREFIX takes after JAXB escapes its '&'. replaceEscapeString maps it back
	 * to PREFIX.
	 */
	private static final String PREPARED_PREFIX = "&amp;#x";
	private static final String PREFIX = "&#x";

	public static void writeComment(PrintWriter out, CommentDto comment)
			throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(CommentBean.class);
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);

		CommentBean commentBean = new CommentBean();

		commentBean.setId(comment.id);
		// Only text and userName are prepared. color goes in as is, so JAXB escapes it like any
		// other string.
		commentBean.setText(prepareAttributeValue(comment.text));
		commentBean.setColor(comment.color);
		commentBean.setUserName(prepareAttributeValue(comment.userName));
		// positionX and positionY are unboxed here, so a null position throws NullPointerException
		// before anything is written.
		commentBean.setX(comment.positionX.intValue());
		commentBean.setY(comment.positionY.intValue());

		StringWriter stringWriter = new StringWriter();
		JAXB.marshal(commentBean, stringWriter);
		replaceEscapeString(stringWriter, out);
	}

	public static void writeComments(PrintWriter out, List<CommentDto> comments)
			throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(CommentsBean.class);
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);

		List<CommentBean> commentBeans = new ArrayList<CommentBean>();
		// The list is iterated directly, so a null list throws NullPointerException. A list with
		// no entries yields a container with no comments.
		for (CommentDto comment : comments) {
			CommentBean commentBean = new CommentBean();

			commentBean.setId(comment.id);
			commentBean.setText(prepareAttributeValue(comment.text));
			commentBean.setColor(comment.color);
			commentBean.setUserName(prepareAttributeValue(comment.userName));
			commentBean.setX(comment.positionX.intValue());
			commentBean.setY(comment.positionY.intValue());

			commentBeans.add(commentBean);
		}

		CommentsBean commentsBean = new CommentsBean();
		commentsBean.setComments(commentBeans);

		StringWriter stringWriter = new StringWriter();
		JAXB.marshal(commentsBean, stringWriter);
		replaceEscapeString(stringWriter, out);
	}

	public static void writeProjects(PrintWriter out,
			List<Project> shareProjects) throws JAXBException {
		// A null list is treated as empty, so the output is a container element with no projects
		// rather than an exception.
		if (shareProjects == null) {
			shareProjects = new ArrayList<Project>();
		}

		JAXBContext context = JAXBContext.newInstance(ShareProjectsBean.class);
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);

		List<ShareProjectBean> shareProjectBeans = new ArrayList<ShareProjectBean>();
		for (Project shareProject : shareProjects) {
			ShareProjectBean shareProjectBean = new ShareProjectBean();
			shareProjectBean.setId(shareProject.id);
			shareProjectBean
					.setName(prepareAttributeValue(shareProject.projectName));
			shareProjectBean
					.setSummary(prepareAttributeValue(shareProject.summary));

			List<JudeFile> judeFiles = shareProject.judeFiles;
			// A project with no file list gets an empty file list in the XML.
			if (judeFiles == null) {
				judeFiles = new ArrayList<JudeFile>();
			}

			List<JudeFileBean> judeFileBeans = new ArrayList<JudeFileBean>();
			for (JudeFile judeFile : judeFiles) {
				JudeFileBean judeFileBean = new JudeFileBean();
				judeFileBean.setId(judeFile.id);
				judeFileBean
						.setName(prepareAttributeValue(judeFile.judeFileName));
				judeFileBeans.add(judeFileBean);
			}

			shareProjectBean.setJudeFiles(judeFileBeans);
			shareProjectBeans.add(shareProjectBean);
		}

		ShareProjectsBean shareProjectsBean = new ShareProjectsBean();
		shareProjectsBean.setShareProjects(shareProjectBeans);

		StringWriter stringWriter = new StringWriter();
		JAXB.marshal(shareProjectsBean, stringWriter);

		replaceEscapeString(stringWriter, out);
	}

	private static void replaceEscapeString(StringWriter stringWriter,
			PrintWriter out) {
		// The marshalled XML is built in full in memory, so the replacement can run over the whole
		// document at once.
		String str = stringWriter.getBuffer().toString();
		// JAXB.marshal escapes every '&', so the "&#x9;", "&#xA;" and "&#xD;" references built by
		// prepareAttributeValue come out as "&amp;#x9;" and so on. This turns them back into
		// character references. It also affects any "&#x" already present in the source text.
		str = str.replace(PREPARED_PREFIX, PREFIX);
		out.print(str);
		// Flushing pushes the XML through to the writer's target as soon as it is printed.
		out.flush();
	}

	/**
	 * Null or empty input gives "". Leading spaces and runs of spaces collapse, and a final space
	 * is dropped; tabs and newlines become character references. For example, "  a  b \tc "
	 * becomes "a b &#x9;c".
	 */
	public static String prepareAttributeValue(String value) {
		String normalizedValue;

		if (value == null || value.equals("")) {
			return "";
		}

		// Normalizing first means "a\r\nb" becomes "a&#xA;b" rather than "a&#xD;&#xA;b".
		normalizedValue = normalizeNewlines(value);

		// The buffer is sized to the input length. Collapsed spaces make the result shorter and
		// references make it longer.
		StringBuffer result = new StringBuffer(normalizedValue.length());
		char[] line = normalizedValue.toCharArray();
		// A tab counts as content here: a leading tab is kept as "&#x9;" and ends the
		// leading-space skip.
		boolean startConversion = false; // don't convert leading spaces/tabs
		for (int i = 0; i < line.length; i++) {
			if (line[i] == ' ') {
				// Every trailing space is dropped: each space in a run is either skipped here or
				// skipped because a space follows it.
				if (i == (line.length - 1)) { // drop trailing spaces
					continue;
				}
				// Only the last space of a run is kept. In "a  b" the first space is skipped and
				// the second is appended.
				if (line[i + 1] == ' ') { // don't allow two spaces in
					// atts
					continue;
				}
				// startConversion is set by any non-space character, so a space after a newline is
				// kept, as in "a\n b", which becomes "a&#xA; b".
				if (!startConversion) { // don't start att with
					// spaces
					continue;
				}
				result.append(line[i]);
			} else {
				startConversion = true;
				if (line[i] == '\t') { // Do
					// conversion of TABs
					result.append("&#x9;");
				} else if (line[i] == '\n') { // Do
					// conversion
					// of NLs
					result.append("&#xA;");
				} else if (line[i] == '\r') { // Do
					// conversion of CRs
					result.append("&#xD;");
				} else {
					result.append(line[i]);
				}
			}
		}

		return result.toString();
	}

	private static String normalizeNewlines(String value) {
		// A null value is returned as null. prepareAttributeValue rules out null before calling
		// here.
		if (value == null)
			return value;

		// CR, LF, CRLF and LFCR are each turned into a single LF
		char[] chars = value.toCharArray();
		final int len = chars.length;
		int copyCharsStart = 0;
		StringBuilder sb = null;

		// prevChar holds the previous break character, so the second half of a CRLF or LFCR pair
		// adds nothing. It is reset to '\0' after a pair, so "\n\r\n" becomes two LFs, not one.
		char prevChar = '\0';
		for (int i = 0; i < len; i++) {
			final char c = chars[i];
			switch (c) {
			case '\r':
				// The builder is created only when the first break is seen. Text with no breaks is
				// never copied.
				if (sb == null) {
					sb = new StringBuilder();
				}
				// This copies the plain characters between the last break and this one before the
				// LF is appended.
				sb.append(chars, copyCharsStart, i - copyCharsStart);
				if (prevChar != '\n') {
					sb.append("\n");
					prevChar = c;
				} else {
					prevChar = '\0';
				}
				copyCharsStart = i + 1;
				break;

			case '\n':
				if (sb == null) {
					sb = new StringBuilder();
				}
				sb.append(chars, copyCharsStart, i - copyCharsStart);
				if (prevChar != '\r') {
					sb.append("\n");
					prevChar = c;
				} else {
					prevChar = '\0';
				}
				copyCharsStart = i + 1;
				break;
			default:
				// Any other character ends a pending pair, so in "\r x \n" the '\n' still adds its
				// own LF.
				prevChar = '\0';
				continue;
			}

		}
		// No CR or LF was found, so the original string is returned unchanged.
		if (sb == null) {
			return value;
		}
		// This appends the text after the last break. It is empty when the value ends with a
		// break.
		sb.append(chars, copyCharsStart, chars.length - copyCharsStart);
		return sb.toString();
	}
}
