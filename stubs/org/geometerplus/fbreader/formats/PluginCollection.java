/*
 * Stands in for the FBReader library (org.geometerplus.fbreader.formats.PluginCollection), which no
 * package registry serves. The project calls Instance(..); CoverUtil asks it for a book's cover.
 * Formats known: EPUB (a zip: META-INF/container.xml names the OPF package file, whose manifest
 * names the cover image) and plain text (no cover).
 */
package org.geometerplus.fbreader.formats;

import android.content.Context;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLFileImage;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

public final class PluginCollection {

    private static final String CONTAINER_ENTRY = "META-INF/container.xml";
    private static final String OPF_MEDIA_TYPE = "application/oebps-package+xml";

    private static PluginCollection sInstance;

    private PluginCollection() {
    }

    public static synchronized PluginCollection Instance(Context systemInfo) {
        if (sInstance == null) {
            sInstance = new PluginCollection();
        }
        return sInstance;
    }

    /**
     * The cover image of the book in the given file, or null when the format has none, the book
     * names none, or the file cannot be read.
     */
    public ZLFileImage readCover(ZLFile file) {
        if (file == null) {
            return null;
        }
        if ("epub".equals(file.getExtension())) {
            try {
                return readEpubCover(file);
            } catch (Exception e) {
                return null;
            }
        }
        // Plain text (txt) and anything else: no cover.
        return null;
    }

    private static ZLFileImage readEpubCover(ZLFile file) throws Exception {
        try (ZipFile zip = new ZipFile(file.getPhysicalPath())) {
            ContainerHandler container = new ContainerHandler();
            if (!parse(zip, CONTAINER_ENTRY, container) || container.opfPath == null) {
                return null;
            }
            String opfPath = resolve("", container.opfPath);
            OpfHandler opf = new OpfHandler();
            if (!parse(zip, opfPath, opf)) {
                return null;
            }
            Item cover = opf.findCover();
            if (cover == null || cover.href == null) {
                return null;
            }
            int slash = opfPath.lastIndexOf('/');
            String imagePath = resolve(slash >= 0 ? opfPath.substring(0, slash + 1) : "", cover.href);
            if (zip.getEntry(imagePath) == null) {
                return null;
            }
            return new ZLFileImage(file.getArchiveEntry(imagePath));
        }
    }

    private static boolean parse(ZipFile zip, String entryName, DefaultHandler handler) throws Exception {
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) {
            return false;
        }
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try (InputStream in = zip.getInputStream(entry)) {
            factory.newSAXParser().parse(in, handler);
        }
        return true;
    }

    /**
     * Zip entry name of an OPF href (URL-encoded, relative to baseDir, may carry a #fragment).
     */
    static String resolve(String baseDir, String href) {
        int hash = href.indexOf('#');
        if (hash >= 0) {
            href = href.substring(0, hash);
        }
        href = percentDecode(href.trim());
        String joined = href.startsWith("/") ? href.substring(1) : baseDir + href;
        Deque<String> parts = new ArrayDeque<>();
        for (String part : joined.split("/")) {
            if (part.isEmpty() || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                parts.pollLast();
            } else {
                parts.addLast(part);
            }
        }
        return String.join("/", parts);
    }

    private static String percentDecode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length) {
                int hi = Character.digit(bytes[i + 1], 16);
                int lo = Character.digit(bytes[i + 2], 16);
                if (hi >= 0 && lo >= 0) {
                    out.write(hi * 16 + lo);
                    i += 2;
                    continue;
                }
            }
            out.write(bytes[i]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String localName(String localName, String qName) {
        if (localName != null && !localName.isEmpty()) {
            return localName;
        }
        int colon = qName.indexOf(':');
        return colon >= 0 ? qName.substring(colon + 1) : qName;
    }

    private static String attribute(Attributes attributes, String name) {
        for (int i = 0; i < attributes.getLength(); i++) {
            if (name.equals(localName(attributes.getLocalName(i), attributes.getQName(i)))) {
                return attributes.getValue(i);
            }
        }
        return null;
    }

    /**
     * Never fetches a DTD or outside entity.
     */
    private abstract static class LocalHandler extends DefaultHandler {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    }

    /**
     * container.xml: the first rootfile of the OPF media type (else the first rootfile).
     */
    private static final class ContainerHandler extends LocalHandler {
        String opfPath;
        private boolean mTyped;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if (!"rootfile".equals(localName(localName, qName)) || mTyped) {
                return;
            }
            String path = attribute(attributes, "full-path");
            if (path == null || path.isEmpty()) {
                return;
            }
            boolean typed = OPF_MEDIA_TYPE.equals(attribute(attributes, "media-type"));
            if (opfPath == null || typed) {
                opfPath = path;
                mTyped = typed;
            }
        }
    }

    private static final class Item {
        String id;
        String href;
        String mediaType;
        String properties;

        boolean isImage() {
            return mediaType != null && mediaType.startsWith("image/");
        }

        boolean hasProperty(String name) {
            if (properties == null) {
                return false;
            }
            for (String p : properties.trim().split("\\s+")) {
                if (name.equals(p)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The OPF package file: the manifest items and the cover meta.
     */
    private static final class OpfHandler extends LocalHandler {
        private final List<Item> mItems = new ArrayList<>();
        private String mCoverMeta;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            String name = localName(localName, qName);
            if ("item".equals(name)) {
                Item item = new Item();
                item.id = attribute(attributes, "id");
                item.href = attribute(attributes, "href");
                item.mediaType = attribute(attributes, "media-type");
                item.properties = attribute(attributes, "properties");
                mItems.add(item);
            } else if ("meta".equals(name) && mCoverMeta == null
                    && "cover".equals(attribute(attributes, "name"))) {
                mCoverMeta = attribute(attributes, "content");
            }
        }

        Item findCover() {
            // EPUB 3: the manifest item marked cover-image.
            for (Item item : mItems) {
                if (item.hasProperty("cover-image")) {
                    return item;
                }
            }
            // EPUB 2: <meta name="cover" content="item id"/>; some books put the href there.
            if (mCoverMeta != null) {
                for (Item item : mItems) {
                    if (mCoverMeta.equals(item.id)) {
                        return item;
                    }
                }
                for (Item item : mItems) {
                    if (mCoverMeta.equals(item.href)) {
                        return item;
                    }
                }
            }
            // No cover named: an image item whose id is "cover" or "cover-image".
            for (Item item : mItems) {
                if (item.isImage() && ("cover".equalsIgnoreCase(item.id) || "cover-image".equalsIgnoreCase(item.id))) {
                    return item;
                }
            }
            return null;
        }
    }
}
