/*
 * Loads an identifier kept in two files into UuidStore.uuid: an optional file on external storage
 * and one in the app's files directory. initUuid sets both paths and must run first. When neither
 * file exists, a GetUUIDRequest is sent and UuidCallback handles the answer. Otherwise the stored
 * text is decoded, decrypted with a fixed key and kept, and the two files are brought back in
 * line. Exceptions are printed rather than passed to the caller.
 */
package org.synebex.plugin;

import android.content.Context;
import android.os.Environment;

import com.zenlavia.libuuid.net.GetUUIDCmd;
import com.zenlavia.libuuid.net.GetUUIDRequest;

import java.io.File;
import java.io.IOException;

public class UuidManager {
    public static void loadUuid(Context context,String publicKey){
        try{
            String external_uuid = null;
            // The external path stays null when external storage was not mounted at initUuid time,
            // and the external file is then ignored. A read error only leaves the external copy
            // null.
            if(!("".equals(UuidStore.externalUuidPath))&&UuidStore.externalUuidPath!=null){
                try {
                    external_uuid = FileUtil2.readFile(context, UuidStore.externalUuidPath);
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
            // readFile returns null for a missing file, which is how absence is detected.
            String internal_uuid = FileUtil2.readFile(context, UuidStore.internalUuidPath);
            // Neither copy exists, so a new identifier is requested asynchronously through
            // GetUUIDCmd. UuidStore.uuid is not set on this path.
            if(external_uuid==null&&internal_uuid==null){
                GetUUIDRequest request = new GetUUIDRequest(context);
                request.setPublicKey(publicKey);
                GetUUIDCmd cmd = new GetUUIDCmd();
                cmd.getUUId(context,request,new UuidCallback());
                return;
            }
            String uuid = null;
            // The external copy takes priority when it exists. If it cannot be decoded or
            // decrypted, it is deleted and the internal copy is tried. If that also fails, the
            // internal file is deleted and the method returns.
            if(external_uuid!=null){
                try{
                    String key = "MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQDFcQ1BJzt/FWv6liCqf+dcrVgrYxJG3gbSgaPeVzwiyoWhVzsniTQFxdlAnA3dOa599lKJma5Bcxvem87Z4Ex4hBZW6sJjlx0vSnUKN3hFVyfbAXj8aVR0C7yJi9jCU+AJG8F/pGaa9kgIBKUh3Sdw+XvsipBfEcwZitSMOhQNzQIBAw==";

                    uuid = new String(FileUtil2.decrypt(FileUtil2.decode(external_uuid),key));
                }catch(Exception e){
                    e.printStackTrace();
                    new File(UuidStore.externalUuidPath).delete();
                    external_uuid = null;
                    // external copy is unreadable, fall back to the internal one
                    if(internal_uuid!=null){
                        try{
                            String key = "MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQDFcQ1BJzt/FWv6liCqf+dcrVgrYxJG3gbSgaPeVzwiyoWhVzsniTQFxdlAnA3dOa599lKJma5Bcxvem87Z4Ex4hBZW6sJjlx0vSnUKN3hFVyfbAXj8aVR0C7yJi9jCU+AJG8F/pGaa9kgIBKUh3Sdw+XvsipBfEcwZitSMOhQNzQIBAw==";

                            uuid = new String(FileUtil2.decrypt(FileUtil2.decode(internal_uuid),key));
                            UuidStore.uuid = uuid;
                        }catch(Exception e1){
                            new File(UuidStore.internalUuidPath).delete();
                            return;
                        }
                    }
                }
            }else{
                // Only the internal copy exists. A decrypt failure here is caught by the outer
                // catch, which returns.
                String key = "MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQDFcQ1BJzt/FWv6liCqf+dcrVgrYxJG3gbSgaPeVzwiyoWhVzsniTQFxdlAnA3dOa599lKJma5Bcxvem87Z4Ex4hBZW6sJjlx0vSnUKN3hFVyfbAXj8aVR0C7yJi9jCU+AJG8F/pGaa9kgIBKUh3Sdw+XvsipBfEcwZitSMOhQNzQIBAw==";

                byte[] data = FileUtil2.decrypt(FileUtil2.decode(internal_uuid),key);
                uuid = new String(data);
            }
            UuidStore.uuid = uuid;
            // Only the external copy existed, so its stored text is copied into the internal file.
            if(external_uuid!=null&&internal_uuid==null){
                FileUtil2.writeFile(context, UuidStore.internalUuidPath,external_uuid);
            }

            // When both copies exist and differ, the external text overwrites the internal file.
            // Otherwise the internal text overwrites the external file, which also recreates an
            // external file deleted above.
            if(internal_uuid!=null&&!internal_uuid.equals(external_uuid)&&!("".equals(UuidStore.externalUuidPath))&&UuidStore.externalUuidPath!=null){
                if(external_uuid!=null){
                    FileUtil2.writeFile(context, UuidStore.internalUuidPath,external_uuid);
                }else{
                    FileUtil2.writeFile(context, UuidStore.externalUuidPath,internal_uuid);
                }
            }
        }catch (IOException e){
            e.printStackTrace();
            return;
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
    }
    /**
     * Sets the file paths in UuidStore, then loads. The external path is set only when storage is
     * mounted; otherwise it keeps any earlier value.
     */
    public static void initUuid(Context context,String publicKey){
        if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){
            UuidStore.externalUuidPath = Environment.getExternalStorageDirectory()+File.separator+"ZenlaVia"+File.separator+"p.uuid";
        }
        UuidStore.internalUuidPath = context.getFilesDir()+File.separator+"n.uuid";
        loadUuid(context,publicKey);

    }
}
