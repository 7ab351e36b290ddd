package ru.rennorio.pikabuclient.storagefeed.source;

import c.b.a_2;
import c.b.f_2;
import c.b.h_2;
import c.b.l;
import c.b.o;

import java.io.File;
import java.util.List;

import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.services.OfflineStorage;
import ru.rennorio.pikabuclient.util.FileUtils;

/**
 * Reads "storage4.dat" under AppSettings.getDirectory(). The presenter launches downloads with the
 * same file name.
 */
public final class FileStorageSource implements StorageSource {
    final String fileName;
    final AppSettings pathProvider;

    public FileStorageSource(AppSettings pathProvider) {
        this.pathProvider = pathProvider;
        this.fileName = "storage4.dat";
    }

    @Override
    public l<OfflineStorage.StorageMeta> loadState() {
        return l.a((o<OfflineStorage.StorageMeta>) emitter -> {
            final File file = storageFile();

            if (file.exists()) {
                try {
                    // The callback lets loadMeta poll emitter.b() while reading, the same way
                    // CancellableEmitter does in loadPosts.
                    final OfflineStorage.StorageMeta meta = OfflineStorage.loadMeta(file, () -> emitter.b());
                    emitter.a(meta);
                } catch (OutOfMemoryError oom) {
                    f.a.a_2.c("Reading meta OOM?", oom);
                    emitter.a(oom);
                } catch (Exception e) {
                    f.a.a_2.a(e);
                    emitter.a(e);
                }
            } else {
                // Here a missing file is an error; the presenter checks isMissing first.
                emitter.a(new Exception("Storage file does not exists"));
            }
        });
    }

    @Override
    public f_2<List<PostItem>> loadPosts() {
        return f_2.a((h_2<List<PostItem>>) emitter -> {
            final File file = storageFile();
            if (file.exists()) {
                try {
                    final List<PostItem> posts = OfflineStorage.loadPosts(file, CancellableEmitter.of(emitter));
                    // If emitter.b() became true during the read, the result is dropped.
                    if (emitter.b()) return;
                    emitter.a(posts);
                } catch (OutOfMemoryError e) {
                    f.a.a_2.c("Need to read posts from database", e);
                    emitter.a(e);
                } catch (Exception e) {
                    f.a.a_2.a(e);
                    emitter.a(e);
                }
            } else {
                emitter.a((List<PostItem>) null);
            }
            // Completion is signalled only while emitter.b() is still false.
            if (!emitter.b()) {
                emitter.u_();
            }
        });
    }

    @Override
    public a_2 clearFile() {

        return a_2.a(() -> {
            // Removes the storage file and then the whole directory from getDirectory(), including
            // any other files in it.
            final File parentDir = new File(pathProvider.getDirectory());
            final File storageFile = new File(parentDir, fileName);
            if (storageFile.exists()) {
                storageFile.delete();
            }
            FileUtils.deleteRecursively(parentDir);
        });
    }

    @Override
    public boolean isMissing() {
        return !storageFile().exists();
    }

    private File storageFile() {
        // The directory is resolved on every call, so a changed setting applies without rebuilding
        // this source.
        final String parent = pathProvider.getDirectory();
        return new File(parent, fileName);
    }

}
