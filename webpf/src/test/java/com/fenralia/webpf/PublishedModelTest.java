/*
 * Sets up one server with a project that has an owner and a member, uploads and exports a
 * two-diagram model on the web session, and publishes it over AMF as the owner. The static model
 * and diagrams are shared by every test. Tests therefore add their own files and comments instead
 * of changing these. The tests cover the file and diagram services, the public API and embed
 * pages, comments through the web actions and through AMF, and the permission rules on comments.
 * The web-action test logs the administrator back in at its end, because the other tests use the
 * web session as administrator.
 */
package com.fenralia.webpf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fenralia.webpf.RemoteServicesTest.Client;
import com.fenralia.webpf.dto.CommentDto;
import com.fenralia.webpf.dto.ReplyCommentDto;
import com.fenralia.webpf.entity.Diagram;
import com.fenralia.webpf.entity.JudeFile;
import com.fenralia.webpf.entity.Project;
import com.fenralia.webpf.entity.User;
import com.fenralia.webpf.util.SWFUtil;

/**
 * A model of two diagrams uploaded to a project whose members have
 * roles (alice owns it, bob is a member), published, embedded, listed and commented on.
 */
public class PublishedModelTest {

    static TestServer server;
    static Client admin;
    static Client member;
    static JudeFile model;
    static List<Diagram> diagrams;

    @BeforeClass
    public static void start() throws Exception {
        // Sets the shared server and admin in RemoteServicesTest, whose register, project and
        // login helpers read them.
        server = RemoteServicesTest.server = new TestServer();
        admin = RemoteServicesTest.admin = RemoteServicesTest.login("admin@example.com", "admin");
        User alice = RemoteServicesTest.register("alice@example.com");
        User bob = RemoteServicesTest.register("bob@example.com");
        RemoteServicesTest.project("Share", RemoteServicesTest.member(alice, "project_owner"),
                RemoteServicesTest.member(bob, "member"));
        server.request("/auth/login", WebActionsTest.ADMIN);
        // The export helper must return 0; it uses the administrator's web session logged in just
        // before.
        assertEquals(0, ExportTest.uploadAndExport(server, "model.asta", ExportTest.MODEL));
        member = RemoteServicesTest.login("alice@example.com", "secret");
        // The project has id 1 because it is the first one on this fresh server.
        model = member.call("judeFileService.getByProjectIdAndName", 1, "model.asta");
        // Publishing is set on the fetched entity and saved with renew; the embed and API checks
        // depend on it.
        model.published = true;
        member.call("judeFileService.renew", model);
        diagrams = member.call("diagramService.getByJudeFileId", model.id);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void modelFilesAndDiagramsOverAmf() throws Exception {
        assertTrue(member.<List<JudeFile>>call("judeFileService.getByProjectId", 1).get(0)
                .judeFileName.endsWith(".asta"));
        assertEquals("model.asta", member.<JudeFile>call("judeFileService.getById", model.id)
                .judeFileName);
        // The model yields two diagrams; the first in the list is named Domain.
        assertEquals(2, diagrams.size());
        Diagram first = diagrams.get(0);
        assertEquals("Domain", member.<Diagram>call("diagramService.getById", first.id).diagramName);
        assertEquals(first.id, member.<Diagram>call("diagramService.getByJudeFileIdAndModelId",
                model.id, first.modelId).id);
        JudeFile again = new JudeFile();
        again.projectId = 1;
        again.judeFileName = "model.asta";
        // A second upload under the same project and name is refused at the preparation step.
        assertTrue(member.fault("judeFileService.prepareUpload", again)
                .contains("AlreadyExistsException"));
        assertEquals(0, ExportTest.uploadAndExport(server, "second.asta", ExportTest.MODEL));
        JudeFile second = member.call("judeFileService.getByProjectIdAndName", 1, "second.asta");
        // A 300-character name must make renew fail; only the failure is checked, not its message.
        second.judeFileName = StringUtils.repeat("n", 300) + ".asta";
        member.fault("judeFileService.renew", second);
        second.judeFileName = "renamed.asta";
        assertEquals("renamed.asta", member.<JudeFile>call("judeFileService.renew", second)
                .judeFileName);
        // Erasing returns true, and afterwards no file exists under the new name.
        assertTrue(member.call("judeFileService.erase", second.id));
        assertNull(member.call("judeFileService.getByProjectIdAndName", 1, "renamed.asta"));
        assertTrue(member.<Object>call("judeFileService.getLastUploadErrorInfo") != null);
    }

    @Test
    public void publishedFileIsEmbeddedAndListed() throws Exception {
        // The public API lists both diagrams of the published model by title.
        String api = server.request("/api/v1/diagrams/", null).text();
        assertTrue(api, api.contains("\"title\":\"Domain\"") && api.contains("\"title\":\"Login\""));
        assertTrue(server.request("/api/v1/astahfiles/" + model.id, null).text()
                .contains("\"title\":\"model.asta\""));
        String page = server.request("/embed/a/" + model.id, null).text();
        assertTrue(page, page.contains(">Domain</a>") && page.contains(">Login</a>"));
        // The model download returns the uploaded bytes unchanged.
        assertArrayEquals(ExportTest.MODEL,
                server.request("/embed/a/" + model.id + "/download", null).bytes);
        Diagram first = diagrams.get(0);
        assertTrue(server.request("/embed/d/" + first.id, null).text().contains("<h1>Domain</h1>"));
        // The diagram download goes to a temporary file because SWFUtil checks a file path.
        File swf = File.createTempFile("diagram", ".swf");
        Files.write(swf.toPath(), server.request("/embed/d/" + first.id + "/download", null).bytes);
        assertTrue(SWFUtil.isSWFFormat(swf.getPath()));
        // A model that was never published gives 403 on its embed page and an empty JSON object in
        // the API, while an unknown id gives 404.
        assertEquals(0, ExportTest.uploadAndExport(server, "hidden.asta", ExportTest.MODEL));
        JudeFile hidden = admin.call("judeFileService.getByProjectIdAndName", 1, "hidden.asta");
        assertEquals(403, server.request("/embed/a/" + hidden.id, null).status);
        assertEquals("{}", server.request("/api/v1/astahfiles/" + hidden.id, null).text());
        assertEquals(404, server.request("/embed/a/999", null).status);
    }

    @Test
    public void commentsThroughTheWebActions() throws Exception {
        server.newSession();
        // A fresh web session logs in as the project member; user() is used only to get the hashed
        // password, and its mail is ignored.
        TestServer.Response response = server.request("/auth/login",
                "mail=bob@example.com&password=" + RemoteServicesTest.user("x", "secret").password);
        assertEquals(200, response.status);
        // Comments are addressed by project id, model file name and the diagram's model id; the
        // second diagram is used here.
        String at = "pid=1&jname=model.asta&dmid=" + diagrams.get(1).modelId;
        String added = server.request("/comment/add", at + "&text=Hello&x=10&y=20&color=3").text();
        assertTrue(added, added.contains("text=\"Hello\"") && added.contains("x=\"10\""));
        // Takes the new comment's id attribute from the returned XML.
        String id = added.replaceAll("(?s).* id=\"(\\d+)\".*", "$1");
        assertTrue(server.request("/comment/edit", "id=" + id + "&text=Edited&x=1&y=2&color=4")
                .text().contains("text=\"Edited\""));
        assertTrue(server.request("/comment/list", at).text().contains("text=\"Edited\""));
        assertTrue(server.request("/comment/delete", "id=" + id).text().contains("id=\"" + id));
        // After the delete the list is an empty Comments element.
        assertTrue(server.request("/comment/list", at).text().contains("<Comments/>"));
        // Restores the administrator's web session for the other tests.
        server.newSession();
        server.request("/auth/login", WebActionsTest.ADMIN);
    }

    /**
     * Writes a comment at position (5, 6) on the first diagram as the client's user and returns
     * the server's copy with its id.
     */
    static CommentDto comment(Client client, String text) throws Exception {
        CommentDto dto = new CommentDto();
        dto.diagramId = diagrams.get(0).id;
        dto.userId = client.user.id;
        dto.text = text;
        dto.positionX = 5L;
        dto.positionY = 6L;
        return client.call("commentService.write", dto);
    }

    @Test
    public void commentsAndRepliesOverAmf() throws Exception {
        CommentDto written = comment(member, "First");
        written.text = "First, edited";
        member.call("commentService.edit", written);
        assertEquals("First, edited", member.<CommentDto>call("commentService.getById", written.id)
                .text);
        for (String list : new String[] { "getByDiagramId", "getByJudeFileId", "getByProjectId" }) {
            // Each list method takes its own key: the diagram id, the model file id, or project id
            // 1.
            Object key = list.equals("getByDiagramId") ? diagrams.get(0).id
                    : list.equals("getByJudeFileId") ? model.id : 1;
            assertTrue(list, member.<List<CommentDto>>call("commentService." + list, key).size() > 0);
        }
        ReplyCommentDto reply = new ReplyCommentDto();
        reply.targetId = written.id;
        reply.text = "A reply";
        reply = member.call("replyCommentService.write", reply);
        reply.text = "A reply, edited";
        member.call("replyCommentService.edit", reply);
        List<ReplyCommentDto> replies = member.call("replyCommentService.getByTargetId", written.id);
        assertEquals("A reply, edited", replies.get(0).text);
        member.call("replyCommentService.erase", reply.id);
        assertEquals(0, member.<List<?>>call("replyCommentService.getByTargetId", written.id).size());
        member.call("commentService.erase", written.id);
        // Reading an erased comment ends in a fault naming NotExists.
        assertTrue(member.fault("commentService.getById", written.id).contains("NotExists"));
    }

    @Test
    public void anotherMembersCommentCannotBeChangedOrDeleted() throws Exception {
        CommentDto mine = comment(member, "Mine");
        // A second member who did not write the comment may neither edit nor erase it; each fault
        // names the refused permission.
        Client other = RemoteServicesTest.login("bob@example.com", "secret");
        mine.text = "Not yours";
        assertTrue(other.fault("commentService.edit", mine)
                .endsWith("UPDATE on comment_other is not permitted."));
        assertTrue(other.fault("commentService.erase", mine.id)
                .endsWith("DELETE on comment_other is not permitted."));
        ReplyCommentDto reply = new ReplyCommentDto();
        reply.targetId = mine.id;
        reply.text = "Replying is allowed";
        // Replying to someone else's comment is allowed.
        ReplyCommentDto answer = other.call("replyCommentService.write", reply);
        assertEquals("Replying is allowed", answer.text);
        reply.text = "The owner's reply";
        ReplyCommentDto owners = member.call("replyCommentService.write", reply);
        // The comment's owner may erase the other member's reply only if permitted; erasing the
        // owner's reply as the other member is refused.
        assertTrue(other.fault("replyCommentService.erase", owners.id)
                .endsWith("DELETE on reply_comment_other is not permitted."));
        // The owner may edit another's reply, which stays the other's.
        answer.text = "Edited by the owner";
        member.call("replyCommentService.edit", answer);
        List<ReplyCommentDto> replies = member.call("replyCommentService.getByTargetId", mine.id);
        // The two replies can come in either order, so the edited one is found by id; its writer
        // is still the other member.
        assertEquals(other.user.id, replies.get(replies.get(0).id.equals(answer.id) ? 0 : 1).userId);
        // The refused edit left the comment's text unchanged.
        assertEquals("Mine", member.<CommentDto>call("commentService.getById", mine.id).text);
    }

    @Test
    public void commentsStayWithTheirWriterAndTheirProject() throws Exception {
        User eve = RemoteServicesTest.register("eve@example.com");
        Project other = RemoteServicesTest.project("Other", RemoteServicesTest.member(eve, "project_owner"));
        Client outsider = RemoteServicesTest.login("eve@example.com", "secret");
        CommentDto dto = new CommentDto();
        dto.diagramId = diagrams.get(0).id;
        dto.userId = outsider.user.id;
        dto.text = "Signed by eve";
        // The server writes the comment as the caller and ignores the userId set in the DTO.
        assertEquals(member.user.id, member.<CommentDto>call("commentService.write", dto).userId);
        // Rights in another project do not reach this project's diagram.
        dto.projectId = other.id;
        assertTrue(outsider.fault("commentService.write", dto)
                .endsWith("CREATE on comment_self is not permitted."));
        // Reading the comments or replies of a project the caller is not in fails with
        // NotProjectMemberException.
        assertTrue(outsider.fault("commentService.getByDiagramId", dto.diagramId)
                .contains("NotProjectMemberException"));
        List<CommentDto> comments = member.call("commentService.getByDiagramId", dto.diagramId);
        assertTrue(outsider.fault("replyCommentService.getByTargetId", comments.get(0).id)
                .contains("NotProjectMemberException"));
    }
}
