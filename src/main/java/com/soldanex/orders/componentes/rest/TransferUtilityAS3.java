package com.soldanex.orders.componentes.rest;

import android.content.Context;
import android.net.Uri;

import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.login.LoginResult;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * S3 transfer helpers. The credential provider and S3 client are static and shared by all
 * instances, while each instance builds its own TransferUtility.
 */
public class TransferUtilityAS3 {
  /** Pool de credencias gerado pelo Cognito */
  private static CognitoCachingCredentialsProvider sCredentialProvider;

  private static AmazonS3Client sS3Client;

  private TransferUtility sTransferUtility;

  private String accessKey = "";
  private String secretKey = "";

  /**
   * Copies the content into a new, randomly named file in the app's private "SampleImagesDir"
   * directory. Returns null when the resolver yields no stream.
   */
  public static File copyContentUriToFile(Context context, Uri contentUri) throws Exception {

    // Recupero o InputStrem para ler a arquivo
    InputStream inputStream = context.getContentResolver().openInputStream(contentUri);
    if (inputStream == null) {
      // Caso não encontre o input eu não retorno nada
      return null;
    }

    // Recupera o diretório do App para salvar lá o arquivo
    File targetFile = new File(context.getDir("SampleImagesDir", Context.MODE_PRIVATE), UUID.randomUUID().toString());
    // createNewFile returns false when a file with that name already exists.
    if (!targetFile.createNewFile()) {
      throw new Exception("Não foi possível copiar o arquivo");
    }

    FileOutputStream outputStream = new FileOutputStream(targetFile);
    int read;
    byte[] buffer = new byte[2046];
    while ((read = inputStream.read(buffer)) != -1) {
      outputStream.write(buffer, 0, read);
    }

    outputStream.flush();
    outputStream.close();
    inputStream.close();
    return targetFile;
  }

  /**
   * Método para configurar o Nome do Bucket
   *
   * @param context
   */
  public static String getBucketArquivos(Context context) {
    // Sem login, não há bucket
    LoginResult login = SoldanexDatabaseHelper.getInstance(context).getLogin();
    // The e-mail checks match substrings anywhere in the address, and both non-production matches
    // pick the alpha bucket. With no stored login the result is an empty string.
    if (login != null) {
      // Caso seja ambiente de alpha
      if (login.getEMAIL().contains("@localhost")) {
        return "arquivos-alpha.empresa.example";
        // Caso seja funcionário da empresa parceira, usa-se o bucket alpha
      } else if (login.getEMAIL().contains("@parceira.example")) {
        return "arquivos-alpha.empresa.example";
        // Caso contrário, o bucket de produção
      } else {
        return "arquivos.empresa.example";
      }
    }
    return "";
  }

  public static void fillMap(
      Map<String, Object> map, TransferObserver observer, boolean isChecked) {
    // Example: 512 of 2048 bytes gives 25.
    int progress = (int) ((double) observer.getBytesTransferred() * 100 / observer.getBytesTotal());
    map.put("id", observer.getId());
    map.put("checked", isChecked);
    map.put("fileName", observer.getAbsoluteFilePath());
    map.put("progress", progress);
    map.put(
        "bytes", getBytesString(observer.getBytesTransferred()) + "/" + getBytesString(observer.getBytesTotal()));
    map.put("state", observer.getState());
    map.put("percentage", progress + "%");
  }

  /**
   * Divides by 1024 at least once, so output starts at KB and moves up a unit while the value is
   * 512 or more. Example: 614400 bytes gives "0.59 MB" and 100 bytes gives "0.10 KB". From 512 TB
   * up it returns an empty string. The decimal separator follows the device locale.
   */
  public static String getBytesString(long bytes) {
    String[] quantifiers = new String[] {"KB", "MB", "GB", "TB"};
    double speedNum = bytes;
    for (int i = 0; i < quantifiers.length; i++) {
      speedNum /= 1024;
      if (speedNum < 512) {
        return String.format(Locale.getDefault(), "%.2f", speedNum) + " " + quantifiers[i];
      }
    }
    return "";
  }

  /**
   * Get a TransferUtility (Upload / Download) given a context.
   *
   * @param context the Android context
   * @return a TransferUtility client to handle uploads.
   */
  public TransferUtility getTransferUtility(Context context) {
    if (sTransferUtility == null) {
      TransferNetworkLossHandler.getInstance(context.getApplicationContext()); // the SDK's transfers need it before they run
      // Uses the application context so the cached utility does not hold an Activity.
      sTransferUtility =
          new TransferUtility(
              getS3Client(context.getApplicationContext()), context.getApplicationContext());
    }
    return sTransferUtility;
  }

  /**
   * Get an S3 Client given a context.
   *
   * @param context the Android context
   * @return an S3 Client for initializing TransferUtility.
   */
  public AmazonS3Client getS3Client(Context context) {
    // Created once. The region is set only at creation.
    if (sS3Client == null) {
      sS3Client = new AmazonS3Client(getCognitoCredentialProvider(context));
      sS3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
    }
    return sS3Client;
  }

  /**
   * Get a cognito credential provider.
   *
   * @param context the Android context
   * @return a credential provider to initialize an S3 client.
   */
  public static CognitoCachingCredentialsProvider getCognitoCredentialProvider(Context context) {

    // Cached after the first call, so later contexts are ignored. The region here matches the
    // prefix of the pool identifier.
    if (sCredentialProvider == null) {
      sCredentialProvider =
          new CognitoCachingCredentialsProvider(
              context.getApplicationContext(),
              "us-west-2:YOUR_IDENTITY_POOL_ID",
              Regions.US_WEST_2);
    }
    return sCredentialProvider;
  }

  private BasicAWSCredentials getCredentials() {
    BasicAWSCredentials credentials = new BasicAWSCredentials(this.accessKey, this.secretKey);
    return credentials;
  }
}
