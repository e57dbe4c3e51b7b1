// Stand-in for an Active Directory domain controller, run on this machine: an LDAP directory
// (UnboundID in-memory server) whose base is the domain's DN (corp.local: DC=corp,DC=local) and
// whose users (objectClass user, sAMAccountName, CN=<name>,CN=Users,<base>) sign in with a simple
// bind as <name>@<domain>, as Active Directory accepts. The server reaches it through the domain
// controller name and port of the managed domain (ManagedDomain.DC_NAME, ManagedDomainConfig).
package standin.ad;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.net.InetAddress;

public class ActiveDirectoryStandIn {

    private final String domainName;
    private final String baseDN;
    private InMemoryDirectoryServer server;

    public ActiveDirectoryStandIn(String domainName) {
        this.domainName = domainName;
        this.baseDN = "DC=" + String.join(",DC=", domainName.split("\\."));
    }

    /** Starts on the port (0: any free port) of 127.0.0.1 and returns the port. */
    public int start(int port) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDN);
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            @Override
            public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
                String name = request.getRequest().getBindDN();
                if (name.endsWith("@" + domainName)) {
                    String dn = "CN=" + name.substring(0, name.length() - domainName.length() - 1) + ",CN=Users," + baseDN;
                    request.setRequest(new SimpleBindRequest(dn, request.getRequest().getPassword().getValue()));
                }
            }
        });
        server = new InMemoryDirectoryServer(config);
        server.add("dn: " + baseDN, "objectClass: domain", "dc: " + domainName.split("\\.")[0]);
        server.add("dn: CN=Users," + baseDN, "objectClass: container", "cn: Users");
        server.startListening();
        return server.getListenPort();
    }

    /** Adds a user of the domain with the password. */
    public void addUser(String samAccountName, String password) throws Exception {
        server.add("dn: CN=" + samAccountName + ",CN=Users," + baseDN, "objectClass: user", "cn: " + samAccountName,
                "sAMAccountName: " + samAccountName, "userPrincipalName: " + samAccountName + "@" + domainName, "userPassword: " + password);
    }

    /** Adds a security group of the domain with the users (by sAMAccountName) as its members. */
    public void addGroup(String groupName, String... members) throws Exception {
        String[] lines = new String[3 + members.length];
        lines[0] = "dn: CN=" + groupName + ",CN=Users," + baseDN;
        lines[1] = "objectClass: group";
        lines[2] = "cn: " + groupName;
        for (int i = 0; i < members.length; i++) {
            lines[3 + i] = "member: CN=" + members[i] + ",CN=Users," + baseDN;
        }
        server.add(lines);
    }

    public void stop() {
        server.shutDown(true);
    }

    /** java standin.ad.ActiveDirectoryStandIn domain port [user password ...] */
    public static void main(String[] args) throws Exception {
        ActiveDirectoryStandIn standIn = new ActiveDirectoryStandIn(args[0]);
        int port = standIn.start(Integer.parseInt(args[1]));
        for (int i = 2; i + 1 < args.length; i += 2) {
            standIn.addUser(args[i], args[i + 1]);
        }
        System.out.println("Active Directory stand-in for " + args[0] + " on 127.0.0.1:" + port);
    }
}
