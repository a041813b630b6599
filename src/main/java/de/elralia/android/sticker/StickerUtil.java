/*
 * Builds Firebase App Indexing entries for the files in the "sticker" asset folder: one Indexable
 * per file, plus a pack Indexable that lists them. addStickers first requests removal of
 * everything already indexed. It then builds the sticker list, drops its first entry, builds the
 * pack from the rest with the first asset as preview image, and submits all of them in one update.
 * The results of both index tasks are ignored, and any IO, runtime or indexing error leaves no
 * stickers added.
 */
package de.elralia.android.sticker;

import android.content.Context;
import androidx.annotation.NonNull;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseAppIndexingException;
import com.google.firebase.appindexing.FirebaseAppIndexingInvalidArgumentException;
import com.google.firebase.appindexing.Indexable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

final class StickerUtil {
    // The content URI (uniform resource identifier) root for the content provider.
	private static final String CONTENT_URI_ROOT =
            String.format("content://%s/", "de.elralia.android.StickerProvider");
    /**
     * The same name is given to the pack and to every sticker entry, including the minimal pack
     * reference inside each sticker.
     */
    private static final String CONTENT_PROVIDER_STICKER_PACK_NAME = "elralia StickerPack";

    private StickerUtil() {}

    private static void removeStickers(@NonNull FirebaseAppIndex indexApi) {
		// The task result is evaluated but discarded, and addStickers continues without waiting
		// for the removal to finish.
		indexApi.removeAll().addOnCompleteListener(task -> task.isSuccessful());
    }

    static void addStickers(@NonNull Context context, @NonNull FirebaseAppIndex indexApi) {
        removeStickers(indexApi);

        final String[] stickers;

        try {
            // With an empty folder, getStickers returns an empty list, and remove(0) then throws
            // IndexOutOfBoundsException. That is a RuntimeException, so it is caught and nothing
            // is indexed.
            stickers = context.getAssets().list("sticker");
            List<Indexable> stickerList = getStickers(stickers);

            // remove the first item, that is the "pack"
            stickerList.remove(0);

            // get the pack, with the first asset as its preview
            Indexable stickerPack = getStickerPack(stickerList, stickers[0]);

            // add final list
            List<Indexable> finalList = new ArrayList<>(stickerList);
            // Example with assets a, b and c: entries for positions 0 to 2 are built, and entry 0
            // is removed. The pack references the entries for b and c and uses a as its image, so
            // the update submits three indexables.
            finalList.add(stickerPack);

            // Add the indexables to the index
			indexApi.update(finalList.toArray(new Indexable[finalList.size()]))
					.addOnCompleteListener(task -> task.isSuccessful());
        } catch (IOException | RuntimeException | FirebaseAppIndexingException e) {
            // no sticker added
        }
    }

    @NonNull
    private static Indexable getStickerPack(final List<Indexable> stickerList, String stickerPreview)
            throws FirebaseAppIndexingInvalidArgumentException {
        Indexable.Metadata.Builder metadataBuilder = new Indexable.Metadata.Builder();
        metadataBuilder.setWorksOffline(true);

        // The pack gets its own fixed URL, separate from the numbered sticker URLs, and its image
        // is the preview asset under the content URI root.
        Indexable.Builder stickerPackBuilder = getBuilder("elralia://sticker/pack", stickerPreview);
		stickerPackBuilder.setMetadata(metadataBuilder);
		stickerPackBuilder.put("hasSticker", stickerList.toArray(new Indexable[(stickerList.size())]));

        return stickerPackBuilder.build();
    }

    @NonNull
    private static List<Indexable> getStickers(final String[] stickers)
            throws FirebaseAppIndexingInvalidArgumentException {
        List<Indexable> stickerList = new LinkedList<>();

        // Loop and create an indexable for each sticker asset.
        int stickerPosition = 0;
		while (stickerPosition < stickers.length) {
			// The position in the asset array becomes the URL suffix, so each URL depends on the
			// order in which list() returned the files.
			String stickersIndex = String.format(Locale.getDefault(), "elralia://sticker/%d", stickerPosition);
			Indexable.Builder builder = getBuilder(stickersIndex, stickers[stickerPosition]);


			// Reference the sticker pack
			builder.put("partOf", new Indexable[]{
					new Indexable.Builder("StickerPack")
							.setName(CONTENT_PROVIDER_STICKER_PACK_NAME)
							.build()
			});


			stickerList.add(builder.build());
			stickerPosition++;
		}

        return stickerList;
    }

    @NonNull
    private static Indexable.Builder getBuilder(String url, String stickerPosition) {
		Indexable.Builder builder = new Indexable.Builder("StickerPack");
        builder.setName(CONTENT_PROVIDER_STICKER_PACK_NAME);
		builder.setUrl(url);
        builder.setImage(CONTENT_URI_ROOT + stickerPosition);
        return builder;
    }
}
