// Stands in for the device's credential manager service: a credential for the client ids of resource.properties.
package host;

import com.sonyericsson.credentialmanagerservice.CredentialManagerServiceTypes;
import com.sonyericsson.credentialmanagerservice.ICredentialManagerIpcService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Properties;
import java.util.UUID;

/**
 * Knows the two client ids configured in /resource.properties. Callers send an id as its bytes in
 * ISO-8859-1 characters, as AndroidCredentialManager does; the credential of a known id is the
 * name-based UUID of those bytes, and any other id gets RESULT_NOT_FOUND.
 */
public class CredentialManagerService extends ICredentialManagerIpcService.Stub {

    private final Properties properties = new Properties();

    public CredentialManagerService() throws IOException {
        try (InputStream in = getClass().getResourceAsStream("/resource.properties")) {
            properties.load(in);
        }
    }

    @Override
    public int getCredential(String credentialId, String[] credential) {
        byte[] id = credentialId.getBytes(StandardCharsets.ISO_8859_1);
        String hex = HexFormat.of().formatHex(id);
        if (!hex.equalsIgnoreCase(clientId("FirstCredentialId"))
                && !hex.equalsIgnoreCase(clientId("SecondCredentialId"))) {
            return CredentialManagerServiceTypes.RESULT_NOT_FOUND;
        }
        credential[0] = UUID.nameUUIDFromBytes(id).toString();
        return CredentialManagerServiceTypes.RESULT_OK;
    }

    private String clientId(String key) {
        return properties.getProperty(key).replace("-", "");
    }
}
