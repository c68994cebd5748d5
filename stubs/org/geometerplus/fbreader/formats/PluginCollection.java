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
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads EPUB and plain-text books straight from their files. readCover follows the EPUB's
 * container.xml to the OPF package, picks the cover item (cover-image property, then the cover
 * meta by id or href, then an image item with id cover or cover-image) and resolves its href
 * against the OPF's folder; other formats and any failure give null. readChapters returns {title,
 * paragraphs} pairs: text decoded as UTF-8, else GBK, and cut at 第…章 heading lines, or EPUB spine
 * pages in reading order, titled by their first h1-h3 or title. The one shared instance keeps the
 * last book's chapters, keyed on path and modified time.
 */
public final class PluginCollection {

    private static final String CONTAINER_ENTRY = "META-INF/container.xml";
    private static final String OPF_MEDIA_TYPE = "application/oebps-package+xml";

    /** a chapter heading line of a text book: 第一章 / 第12回 / 第三节 ..., then its title */
    private static final Pattern TXT_HEADING = Pattern.compile("^\\s*第[0-9〇零一二三四五六七八九十百千万两]+[章回节卷].{0,30}$",
            Pattern.MULTILINE);
    private static final Pattern HTML_HEADING = Pattern.compile("<(h[1-3])[^>]*>(.*?)</\\1>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern HTML_TITLE = Pattern.compile("<(title)[^>]*>(.*?)</\\1>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static PluginCollection sInstance;
    private String mTextPath;
    private long mTextModified;
    private List<String[]> mText;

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

    /**
     * The chapters of the book in the given file, in reading order, each {title, text} (paragraphs
     * one a line); empty when the file cannot be read. The last book read is kept.
     */
    public synchronized List<String[]> readChapters(ZLFile file) {
        java.io.File physical = new java.io.File(file.getPhysicalPath());
        if (mText != null && physical.getPath().equals(mTextPath) && physical.lastModified() == mTextModified) {
            return mText;
        }
        List<String[]> chapters = new ArrayList<>();
        try {
            if ("epub".equals(file.getExtension())) {
                readEpubChapters(file, chapters);
            } else {
                readTextChapters(Files.readAllBytes(physical.toPath()), physical.getName(), chapters);
            }
        } catch (Exception e) {
            chapters.clear();
        }
        mTextPath = physical.getPath();
        mTextModified = physical.lastModified();
        mText = chapters;
        return chapters;
    }

    private static void readTextChapters(byte[] bytes, String fileName, List<String[]> chapters) {
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(java.nio.ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            text = new String(bytes, Charset.forName("GBK"));
        }
        text = text.replace("\uFEFF", "").replace("\r\n", "\n").replace('\r', '\n');
        Matcher heading = TXT_HEADING.matcher(text);
        List<int[]> starts = new ArrayList<>();
        while (heading.find()) {
            starts.add(new int[]{heading.start(), heading.end()});
        }
        if (starts.isEmpty()) {
            int dot = fileName.lastIndexOf('.');
            addChapter(chapters, dot > 0 ? fileName.substring(0, dot) : fileName, text);
            return;
        }
        // text before the first heading (a preface) is a chapter of its own
        addChapter(chapters, "前言", text.substring(0, starts.get(0)[0]));
        for (int i = 0; i < starts.size(); i++) {
            int end = i + 1 < starts.size() ? starts.get(i + 1)[0] : text.length();
            addChapter(chapters, text.substring(starts.get(i)[0], starts.get(i)[1]).trim(),
                    text.substring(starts.get(i)[1], end));
        }
    }

    private static void readEpubChapters(ZLFile file, List<String[]> chapters) throws Exception {
        try (ZipFile zip = new ZipFile(file.getPhysicalPath())) {
            ContainerHandler container = new ContainerHandler();
            if (!parse(zip, CONTAINER_ENTRY, container) || container.opfPath == null) {
                return;
            }
            String opfPath = resolve("", container.opfPath);
            OpfHandler opf = new OpfHandler();
            if (!parse(zip, opfPath, opf)) {
                return;
            }
            int slash = opfPath.lastIndexOf('/');
            String baseDir = slash >= 0 ? opfPath.substring(0, slash + 1) : "";
            for (String idref : opf.mSpine) {
                for (Item item : opf.mItems) {
                    ZipEntry entry = idref.equals(item.id) && item.href != null ? zip.getEntry(resolve(baseDir, item.href)) : null;
                    if (entry == null) {
                        continue;
                    }
                    String html;
                    try (InputStream in = zip.getInputStream(entry)) {
                        html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    // the chapter's heading (h1-h3), else the page's <title>
                    Matcher heading = HTML_HEADING.matcher(html);
                    Matcher named = HTML_TITLE.matcher(html);
                    String title = heading.find() ? htmlText(heading.group(2)).trim()
                            : named.find() ? htmlText(named.group(2)).trim() : "";
                    int body = html.toLowerCase(java.util.Locale.ROOT).indexOf("<body");
                    String text = htmlText(html.substring(Math.max(body, 0))
                            .replaceAll("(?is)<(h[1-3])[^>]*>.*?</\\1>", "")
                            .replaceAll("(?i)</p>|<br\\s*/?>|</div>", "\n"));
                    addChapter(chapters, title.isEmpty() ? "第" + (chapters.size() + 1) + "章" : title, text);
                }
            }
        }
    }

    private static String htmlText(String html) {
        return html.replaceAll("(?s)<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** a chapter with its paragraphs trimmed, one a line; one without text is left out */
    private static void addChapter(List<String[]> chapters, String title, String text) {
        StringBuilder paragraphs = new StringBuilder();
        for (String line : text.split("\n")) {
            String paragraph = line.trim();
            if (!paragraph.isEmpty()) {
                paragraphs.append(paragraphs.length() > 0 ? "\n" : "").append(paragraph);
            }
        }
        if (paragraphs.length() > 0) {
            chapters.add(new String[]{title, paragraphs.toString()});
        }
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
     * The OPF package file: the manifest items, the spine and the cover meta.
     */
    private static final class OpfHandler extends LocalHandler {
        private final List<Item> mItems = new ArrayList<>();
        /** the spine's itemref idrefs, in reading order */
        private final List<String> mSpine = new ArrayList<>();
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
            } else if ("itemref".equals(name) && attribute(attributes, "idref") != null) {
                mSpine.add(attribute(attributes, "idref"));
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
