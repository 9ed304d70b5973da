/*
 * Starts one server and a Wiser SMTP server bound to the loopback address on a free port, then
 * logs the administrator in over AMF and points the mail settings at that SMTP server. Client
 * wraps an AMF connection with its own server session. call returns the typed result, and fault
 * returns the message of a fault the call must end in. The static helpers build users, roles,
 * members and projects through the administrator client, and other test classes reuse them after
 * setting server and, where needed, admin. The server and its data last for the whole class, so
 * each test registers its own users and projects under names of its own.
 */
package com.fenralia.webpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

import com.fenralia.webpf.dto.AuthUserDto;
import com.fenralia.webpf.dto.ProjectRoleDto;
import com.fenralia.webpf.dto.UserRoleDto;
import com.fenralia.webpf.entity.KVS;
import com.fenralia.webpf.entity.Project;
import com.fenralia.webpf.entity.Role;
import com.fenralia.webpf.entity.User;
import com.fenralia.webpf.license.LicenseManager;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

/**
 * The remote services through the AMF gateway as the Flash client calls it, then the
 * rules; mail goes to an SMTP server on this machine.
 */
public class RemoteServicesTest {

    static final String ADMIN = "admin@example.com";
    /**
     * Role names as roleService.getAll returns them.
     */
    static final String OWNER = "project_owner";
    static final String MEMBER = "member";

    static TestServer server;
    /**
     * Wiser keeps each received message in memory, and lastMail searches that list.
     */
    static Wiser smtp;
    static Client admin;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        smtp = new Wiser();
        // A socket on port 0 gets a free port from the system; it is closed again so Wiser can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            smtp.setPort(free.getLocalPort());
        }
        smtp.getServer().setBindAddress(InetAddress.getLoopbackAddress());
        smtp.start();
        admin = login(ADMIN, "admin");
        // The mail service must point at this SMTP server before any test sends mail; the port is
        // read back from Wiser after the start.
        admin.call("mailService.updateConfiguration", Arrays.asList(kvs("SMTP_SERVER", "127.0.0.1"),
                kvs("SMTP_PORT", "" + smtp.getServer().getPort()), kvs("SMTP_MAIL", "share@example.com")));
    }

    @AfterClass
    public static void stop() throws Exception {
        smtp.stop();
        server.stop();
    }

    /** An AMF client with its own session, as the Flash client has. */
    static class Client {
        /**
         * Each Client has its own AMFConnection, so its session and login are separate from every
         * other client's.
         */
        final AMFConnection amf = new AMFConnection();
        /**
         * Set by login(); it stays null for a Client created directly.
         */
        AuthUserDto user;

        Client() throws Exception {
            // The test takes the server's typed objects as they come.
            SerializationContext.getSerializationContext().setDeserializationValidator(null);
            amf.connect(server.url("/messagebroker/amf"));
        }

        @SuppressWarnings("unchecked")
        <T> T call(String operation, Object... args) throws Exception {
            // The unchecked cast lets the caller choose the result type; a wrong choice fails
            // where the result is used.
            return (T) amf.call(operation, args);
        }

        /** The message of the fault that the call must end in. */
        String fault(String operation, Object... args) throws Exception {
            // Read as plain objects: not every exception has a constructor without arguments.
            amf.setInstantiateTypes(false);
            try {
                amf.call(operation, args);
            } catch (ServerStatusException e) {
                // With typed instantiation off, the fault data is a plain ASObject whose message
                // entry holds the server's text.
                return (String) ((ASObject) e.getData()).get("message");
            } finally {
                // Typed decoding is turned back on however the call ends, so later calls on this
                // client return entities again.
                amf.setInstantiateTypes(true);
            }
            // Reached only when the call succeeded, which fails the test; the return exists only
            // to satisfy the compiler.
            fail(operation + " passed");
            return null;
        }
    }

    static User user(String mail, String password) {
        User user = new User();
        user.mail = mail;
        user.userName = mail.split("@")[0];
        // The password is sent as its SHA-1 hex digest, the form the login service compares.
        user.password = DigestUtils.sha1Hex(password);
        return user;
    }

    static Client login(String mail, String password) throws Exception {
        Client client = new Client();
        // The login result, with the user id and session id, is kept for tests that need the
        // user's id.
        client.user = client.call("authenticationService.login", user(mail, password));
        return client;
    }

    static User register(String mail) throws Exception {
        // Each registered user gets the password secret, which later login() calls use.
        return admin.call("userService.register", user(mail, "secret"));
    }

    static KVS kvs(String key, String value) {
        KVS kvs = new KVS();
        kvs.key = key;
        kvs.value = value;
        return kvs;
    }

    static Role role(String name) throws Exception {
        // Fetches all roles on every call and matches by name; an unknown name fails the test with
        // that name.
        for (Role role : admin.<List<Role>>call("roleService.getAll")) {
            if (role.roleName.equals(name)) {
                return role;
            }
        }
        throw new AssertionError(name);
    }

    static UserRoleDto member(User user, String role) throws Exception {
        UserRoleDto dto = new UserRoleDto();
        // The member entry carries the user's id and the chosen role.
        dto.id = user.id;
        dto.role = role(role);
        return dto;
    }

    static Project newProject(String name) {
        Project project = new Project();
        project.projectName = name;
        project.summary = "about " + name;
        return project;
    }

    static Project project(String name, UserRoleDto... members) throws Exception {
        // Registers the project and its members with their roles in one call; the returned project
        // carries its id.
        return admin.call("projectService.register", newProject(name), Arrays.asList(members));
    }

    static List<String> mails(List<? extends User> users) {
        List<String> mails = new ArrayList<String>();
        for (User user : users) {
            mails.add(user.mail);
        }
        return mails;
    }

    static List<String> names(List<? extends Project> projects) {
        List<String> names = new ArrayList<String>();
        for (Project project : projects) {
            names.add(project.projectName);
        }
        return names;
    }

    /** The text of the last mail sent to the address. */
    static String lastMail(String to) throws Exception {
        // Walks the received mails from newest to oldest, so the most recent mail to the address
        // is returned.
        for (int i = smtp.getMessages().size() - 1; i >= 0; i--) {
            WiserMessage message = smtp.getMessages().get(i);
            if (message.getEnvelopeReceiver().equals(to)) {
                MimeMessage mime = message.getMimeMessage();
                // Subject and body are joined on separate lines, which the tests match with
                // startsWith.
                return mime.getSubject() + "\n" + mime.getContent();
            }
        }
        throw new AssertionError("no mail to " + to);
    }

    @Test
    public void loginAndLogout() throws Exception {
        Client client = new Client();
        AuthUserDto dto = client.call("authenticationService.login", user(ADMIN, "admin"));
        // The administrator is user 1 on a fresh database.
        assertEquals(Integer.valueOf(1), dto.id);
        assertNotNull(dto.sessionId);
        assertTrue(client.call("authenticationService.logoutUser", user(ADMIN, "admin")));
        // The session is gone: the next call runs without the administrator's roles.
        assertTrue(client.fault("projectService.getAll").contains("PermissionException"));
        // A wrong password and an unknown mail end in different messages.
        assertTrue(client.fault("authenticationService.login", user(ADMIN, "x"))
                .endsWith("Password incorrect."));
        assertTrue(client.fault("authenticationService.login", user("nobody@example.com", "x"))
                .endsWith("nobody@example.com not found."));
    }

    @Test
    public void usersAreRegisteredChangedAndGivenRoles() throws Exception {
        User carol = register("carol@example.com");
        // A newly registered user is active.
        assertEquals(Boolean.TRUE, carol.active);
        carol.userName = "Carol";
        admin.call("userService.renew", carol);
        assertEquals("Carol", admin.<User>call("userService.getByMail", "carol@example.com").userName);
        // A joined project without a role does not stop the roles of the ones after it.
        ProjectRoleDto noRole = new ProjectRoleDto();
        noRole.id = project("Iota").id;
        ProjectRoleDto asMember = new ProjectRoleDto();
        asMember.id = project("Kappa").id;
        asMember.role = role(MEMBER);
        // renew with a project list sets the user's role in each listed project.
        admin.call("userService.renew", carol, Arrays.asList(noRole, asMember));
        assertEquals(MEMBER, admin.<Map<String, List<UserRoleDto>>>call("projectService.getMembers",
                asMember.id).get("activeUsers").get(0).role.roleName);
        // The second entry repeats an existing mail, so it is skipped and only the new user is
        // returned.
        List<User> added = admin.call("userService.registerAll",
                Arrays.asList(user("dave@example.com", "d"), user("carol@example.com", "c")));
        assertEquals(Arrays.asList("dave@example.com"), mails(added));
        assertTrue(mails(admin.<List<User>>call("userService.getAllUsers"))
                .containsAll(Arrays.asList(ADMIN, "carol@example.com", "dave@example.com")));
        // Global roles: the given users keep or get the role, the others lose theirs.
        UserRoleDto first = member(admin.<User>call("userService.getByMail", ADMIN), "administrator");
        UserRoleDto none = member(added.get(0), "administrator");
        none.role = null;
        // The entry with a null role is ignored; the other two users hold the administrator role
        // afterwards.
        admin.call("userService.updateGlobalRoles", Arrays.asList(none, first, member(carol, "administrator")));
        Map<String, List<UserRoleDto>> roles = admin.call("userService.getAdminUsers");
        // Only the users with the role are active administrators; the user left without it is
        // listed as inactive.
        assertEquals(Arrays.asList(ADMIN, "carol@example.com"), mails(roles.get("activeAdminUsers")));
        assertTrue(mails(roles.get("inactiveAdminUsers")).contains("dave@example.com"));
        // With the role, the user may list all projects; once only the first administrator keeps
        // it, the same call is refused.
        login("carol@example.com", "secret").call("projectService.getAll");
        admin.call("userService.updateGlobalRoles", Arrays.asList(first));
        assertTrue(login("carol@example.com", "secret").fault("projectService.getAll")
                .contains("PermissionException"));
    }

    @Test
    public void projectsAreRegisteredChangedAndErased() throws Exception {
        User erin = register("erin@example.com");
        Project alpha = project("Alpha", member(erin, MEMBER));
        alpha.projectName = "Alpha 2";
        // renew returns the saved project, and fields left unchanged, such as the summary, are
        // kept.
        assertEquals("Alpha 2", admin.<Project>call("projectService.renew", alpha).projectName);
        assertEquals("about Alpha", admin.<Project>call("projectService.getById", alpha.id).summary);
        assertTrue(names(admin.<List<Project>>call("projectService.getAll")).contains("Alpha 2"));
        Map<String, List<UserRoleDto>> members = admin.call("projectService.getMembers", alpha.id);
        assertEquals(Arrays.asList("erin@example.com"), mails(members.get("activeUsers")));
        assertEquals(MEMBER, members.get("activeUsers").get(0).role.roleName);
        // Users outside the project are listed as inactive, so the administrator appears there.
        assertTrue(mails(members.get("inactiveUsers")).contains(ADMIN));
        Client client = login("erin@example.com", "secret");
        assertEquals(Arrays.asList("Alpha 2"),
                names(client.<List<Project>>call("projectService.getByMemberId", erin.id)));
        Map<String, List<Project>> joined = client.call("projectService.getJoinedProjects", erin.id);
        assertEquals(Arrays.asList("Alpha 2"), names(joined.get("activeProjects")));
        assertNotNull(client.<Object>call("projectService.getStructureLastUpdate"));

        // registerAll skips the project that already exists and returns only the new one.
        List<Project> added = admin.call("projectService.registerAll",
                Arrays.asList(newProject("Beta"), alpha));
        assertEquals(Arrays.asList("Beta"), names(added));
        assertTrue(admin.call("projectService.erase", alpha));
        admin.call("projectService.eraseAll", added);
        List<String> left = names(admin.<List<Project>>call("projectService.getAll"));
        assertFalse(left.toString(), left.contains("Alpha 2") || left.contains("Beta"));
        // Erasing the projects also removes them from the member's list.
        assertEquals(Arrays.asList(), client.call("projectService.getByMemberId", erin.id));
    }

    @Test
    public void settingsFollowTheLoggedInUser() throws Exception {
        Map<String, Object> system = admin.call("configurationService.getSystemConfiguration");
        // The default file size limit comes back as a string: 104857600 bytes, which is 100 × 1024
        // × 1024.
        assertEquals("104857600", system.get("MAX_JUDE_FILE_SIZE"));
        assertEquals(5, ((List<?>) system.get("DEFINED_ROLES")).size());
        // Without a licence file the status is LICENSE_NOT_FOUND.
        assertEquals("LICENSE_NOT_FOUND", system.get("LICENSE_STATUS"));
        String smtpSettings = system.get("SMTP").toString();
        // The SMTP settings come as KVS entries; the server entry set in start() has id 4.
        assertTrue(smtpSettings, smtpSettings.contains("KVS [id=4, key=SMTP_SERVER, value=127.0.0.1]"));
        Map<String, Object> user = admin.call("configurationService.getUserConfiguration");
        assertFalse(((List<?>) user.get("GLOBAL_PERMISSION")).isEmpty());
        // A user without a global role gets none of the administrator's permissions.
        register("pat@example.com");
        user = login("pat@example.com", "secret").call("configurationService.getUserConfiguration");
        assertTrue(((List<?>) user.get("GLOBAL_PERMISSION")).isEmpty());
        // Without a valid licence the third entry of the licence information reads Free.
        assertEquals("Free", admin.<List<String>>call("configurationService.getLicenseInformation").get(2));
        // Roles come back in a fixed order, with project_owner second.
        assertEquals("project_owner", admin.<List<Role>>call("roleService.getAll").get(1).roleName);
    }

    @Test
    public void testMailUsesTheSmtpSettings() throws Exception {
        // Adds a sender name; the From header combines it with the SMTP_MAIL address set in
        // start().
        admin.call("mailService.updateConfiguration", Arrays.asList(kvs("SMTP_SENDER_NAME", "Share Admin")));
        admin.call("mailService.test", "tester@example.com", "en");
        assertTrue(lastMail("tester@example.com").startsWith("Test mail\nThis is a test mail."));
        WiserMessage last = smtp.getMessages().get(smtp.getMessages().size() - 1);
        assertEquals("Share Admin <share@example.com>", last.getMimeMessage().getHeader("From", null));
    }

    /** A password request for the user; the key of the link it mailed. */
    static String requestKey(String mail) throws Exception {
        // The request is made from a client that is not logged in.
        new Client().call("recoveryPasswordService.requestPasswordUrl", mail, "en");
        // The key is the run of word characters after the reset URL in the mail body.
        Matcher link = Pattern.compile(Pattern.quote(server.url("/password/reset/")) + "(\\w+)")
                .matcher(lastMail(mail));
        assertTrue(lastMail(mail), link.find());
        return link.group(1);
    }

    @Test
    public void passwordRequestMailsALink() throws Exception {
        register("grace@example.com");
        String key = requestKey("grace@example.com");
        assertTrue(lastMail("grace@example.com").startsWith("Password reset request\nDear grace,"));
        // A second request mails a different key.
        assertFalse(requestKey("grace@example.com").equals(key));
        assertTrue(new Client().fault("recoveryPasswordService.requestPasswordUrl", "x@example.com", "en")
                .contains("NotExistsException"));
    }

    @Test
    public void resetLinkSetsAPassword() throws Exception {
        register("frank@example.com");
        String page = server.request("/password/reset/" + requestKey("frank@example.com"), null).text();
        assertTrue(page, page.contains("Your new password has been sent to your mail address."));
        // The reset mails a newly generated password; login works with it and fails with the old
        // one.
        Matcher password = Pattern.compile("your new password is: (\\w+)").matcher(lastMail("frank@example.com"));
        assertTrue(password.find());
        assertEquals("frank@example.com", new Client().<AuthUserDto>call("authenticationService.login",
                user("frank@example.com", password.group(1))).mail);
        assertTrue(new Client().fault("authenticationService.login", user("frank@example.com", "secret"))
                .endsWith("Password incorrect."));
        page = server.request("/password/reset/unknown", null).text();
        assertTrue(page, page.contains("The password reset request was not found"));
        // A mail that cannot be sent is not shown as sent.
        String key = requestKey("frank@example.com");
        // Port 1 makes sending fail; the finally block restores Wiser's port so later tests can
        // still send mail.
        admin.call("mailService.updateConfiguration", Arrays.asList(kvs("SMTP_PORT", "1")));
        try {
            page = server.request("/password/reset/" + key, null).text();
            assertFalse(page, page.contains("Your new password has been sent"));
            assertTrue(new Client().fault("recoveryPasswordService.requestPasswordUrl",
                    "frank@example.com", "en").contains("MailException"));
        } finally {
            admin.call("mailService.updateConfiguration",
                    Arrays.asList(kvs("SMTP_PORT", "" + smtp.getServer().getPort())));
        }
    }

    /** The reload task points the licence check to the data store 5 s after the start. */
    static void awaitLicenseReload() throws Exception {
        // Polls for up to about 10 s, 100 ms apart, and returns without failing if the switch
        // never comes.
        for (int i = 0; i < 100 && !server.dataStore.equals(LicenseManager.getLicenseDirectory()); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void licenceIsRegisteredAndReset() throws Exception {
        awaitLicenseReload();
        register("heidi@example.com");
        // Any bytes are stored as the licence file, even ones that do not parse, and the status
        // then reads INVALID_LICENSE.
        admin.call("licenseService.registerLicense", "not a licence".getBytes("UTF-8"));
        assertTrue(new File(server.dataStore, "astah_share_license.xml").isFile());
        Map<String, Object> system = admin.call("configurationService.getSystemConfiguration");
        assertEquals("INVALID_LICENSE", system.get("LICENSE_STATUS"));
        // While the licence is invalid a user's login ends in a licence fault.
        assertTrue(new Client().fault("authenticationService.login", user("heidi@example.com", "secret"))
                .endsWith("License is invalid"));
        // Reset renames the file with an .orig suffix instead of deleting it, and logins work
        // again.
        admin.call("licenseService.resetLicense");
        assertFalse(new File(server.dataStore, "astah_share_license.xml").exists());
        assertTrue(new File(server.dataStore, "astah_share_license.xml.orig").isFile());
        login("heidi@example.com", "secret");
    }

    @Test
    public void permissionsFollowTheGlobalAndTheProjectRole() throws Exception {
        User olga = register("olga@example.com");
        User mike = register("mike@example.com");
        // A member listed without a role does not stop the roles of those after it.
        UserRoleDto none = member(register("nina@example.com"), MEMBER);
        none.role = null;
        Project gamma = project("Gamma", none, member(olga, OWNER), member(mike, MEMBER));
        Client owner = login("olga@example.com", "secret");
        Client member = login("mike@example.com", "secret");
        // No global role: no new projects or users, no system settings.
        assertTrue(owner.fault("projectService.register", gamma).endsWith("CREATE on project is not permitted."));
        assertTrue(member.fault("userService.registerAll", Arrays.asList(user("x@example.com", "x")))
                .endsWith("CREATE on user is not permitted."));
        assertTrue(member.fault("mailService.test", "x@example.com", "en")
                .endsWith("READ on system is not permitted."));
        // Project roles: a member may not rename or erase the project, its owner may.
        gamma.projectName = "Gamma 2";
        assertTrue(member.fault("projectService.renew", gamma).endsWith("UPDATE on project is not permitted."));
        assertTrue(member.fault("projectService.erase", gamma).endsWith("DELETE on project is not permitted."));
        // The owner may rename and erase the project; afterwards the member's project list is
        // empty.
        assertEquals("Gamma 2", owner.<Project>call("projectService.renew", gamma).projectName);
        assertEquals(Arrays.asList("Gamma 2"),
                names(owner.<List<Project>>call("projectService.getByProjectOwnerId", olga.id)));
        assertTrue(owner.call("projectService.erase", gamma));
        assertEquals(Arrays.asList(), member.call("projectService.getByMemberId", mike.id));
    }

    @Test
    public void duplicateMailOrProjectNameIsRefused() throws Exception {
        User ivan = register("ivan@example.com");
        User judy = register("judy@example.com");
        // A duplicate mail is refused on register and on renew, and the first user's data is
        // unchanged.
        assertTrue(admin.fault("userService.register", user("ivan@example.com", "x"))
                .contains("AlreadyExistsException"));
        judy.mail = "ivan@example.com";
        assertTrue(admin.fault("userService.renew", judy).contains("AlreadyExistsException"));
        Project delta = project("Delta");
        Project epsilon = project("Epsilon");
        assertTrue(admin.fault("projectService.register", delta).contains("AlreadyExistsException"));
        epsilon.projectName = "Delta";
        // Renaming to a taken project name ends in the server's message in its own wording.
        assertTrue(admin.fault("projectService.renew", epsilon).endsWith("Delta is already exists."));
        assertEquals("ivan", admin.<User>call("userService.getByMail", ivan.mail).userName);
    }

    @Test
    public void aFailedSaveIsReportedNotReturnedAsSaved() throws Exception {
        // 300 characters exceed the column size, so each save ends in the database's
        // value-too-long error, delivered as a fault instead of a returned object.
        String tooLong = StringUtils.repeat("n", 300);
        User user = user("olivia@example.com", "x");
        user.userName = tooLong;
        assertTrue(admin.fault("userService.register", user).contains("Value too long"));
        User quinn = register("quinn@example.com");
        quinn.userName = tooLong;
        assertTrue(admin.fault("userService.renew", quinn).contains("Value too long"));
        assertTrue(admin.fault("projectService.register", newProject(tooLong)).contains("Value too long"));
        Project theta = project("Theta");
        theta.projectName = tooLong;
        assertTrue(admin.fault("projectService.renew", theta).contains("Value too long"));
    }

    @Test
    public void resignedUsersAreGoneFromTheLists() throws Exception {
        User kim = register("kim@example.com");
        register("lee@example.com");
        Project zeta = project("Zeta", member(kim, MEMBER));
        // resign takes the user and returns true; resignAll takes a list, here of a User that
        // carries only its id.
        assertTrue(admin.call("userService.resign", kim));
        List<User> all = admin.call("userService.getAllUsers");
        User lee = new User();
        lee.id = all.get(mails(all).indexOf("lee@example.com")).id;
        admin.call("userService.resignAll", Arrays.asList(lee));
        // The resigned user's row stays in USERS with its mail, is inactive, and has an update
        // time later than its registration time.
        try (Connection c = MigrationTest.open(server.dataStore)) {
            assertEquals(1, MigrationTest.scalar(c, "SELECT COUNT(*) FROM USERS WHERE ID = " + lee.id
                    + " AND MAIL = 'lee@example.com' AND NOT ACTIVE AND UPDATED_AT > REGISTERED_AT"));
        }
        // Neither user list includes resigned users.
        for (String list : new String[] { "userService.getAllUsers", "userService.getAll" }) {
            List<String> mails = mails(admin.<List<User>>call(list));
            assertFalse(list + mails, mails.contains("kim@example.com") || mails.contains("lee@example.com"));
        }
        assertNull(admin.call("userService.getByMail", "kim@example.com"));
        // A resigned member drops out of the project's active list and is not listed as inactive
        // either.
        Map<String, List<UserRoleDto>> members = admin.call("projectService.getMembers", zeta.id);
        assertEquals(Arrays.asList(), mails(members.get("activeUsers")));
        assertFalse(mails(members.get("inactiveUsers")).contains("lee@example.com"));
        assertTrue(new Client().fault("authenticationService.login", user("kim@example.com", "secret"))
                .endsWith("kim@example.com not found."));
        // The mail of a resigned user is free again.
        register("kim@example.com");
        // Registering the mail again creates a new user with a different id.
        assertFalse(kim.id.equals(admin.<User>call("userService.getByMail", "kim@example.com").id));
    }
}
