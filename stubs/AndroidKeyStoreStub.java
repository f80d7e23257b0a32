// A stand-in for Android's "AndroidKeyStore" JCA provider, the device's secure key hardware, which
// Robolectric lacks. It makes AES keys and keeps them in memory under their alias. The tests and the
// start command install it with Security.addProvider, as the device would; the app never does.
import android.security.keystore.KeyGenParameterSpec;
import java.io.*;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.*;

public final class AndroidKeyStoreStub extends Provider {
  static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

  private AndroidKeyStoreStub() {
    super("AndroidKeyStore", "1", "in-memory stand-in for the device keystore");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", Generator.class.getName());
  }

  public static void install() {
    if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreStub());
  }

  public static final class Generator extends KeyGeneratorSpi {
    private String alias;

    protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
      // Only the alias is read; the spec's key size, purposes, block modes and paddings are
      // ignored, so the key is not limited to them as it would be on Android.
      alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
    }

    protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException(); }
    protected void engineInit(int size, SecureRandom random) { throw new UnsupportedOperationException(); }

    protected SecretKey engineGenerateKey() {
      try {
        SecretKey key = KeyGenerator.getInstance("AES").generateKey();
        KEYS.put(alias, key);
        return key;
      } catch (GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public static final class Store extends KeyStoreSpi {
    /**
     * Gives a plain AES key whose encoded bytes can be read, unlike Android, where keystore keys
     * never hand out their key material.
     */
    public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    public void engineLoad(InputStream stream, char[] password) {}
    public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
    public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
    public int engineSize() { return KEYS.size(); }
    public Certificate[] engineGetCertificateChain(String alias) { return null; }
    public Certificate engineGetCertificate(String alias) { return null; }
    public Date engineGetCreationDate(String alias) { return null; }
    public boolean engineIsCertificateEntry(String alias) { return false; }
    public String engineGetCertificateAlias(Certificate cert) { return null; }
    public void engineSetKeyEntry(String alias, Key key, char[] pw, Certificate[] chain) { throw new UnsupportedOperationException(); }
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
    public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
    public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
  }
}
