package android.support.xhtml;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Book
{
  private final String logTag = "ParseXML";
  /**
   * Set to true by parseXML and parseCoreXML only after every step before it has returned without
   * throwing.
   */
  boolean parsed = false;
  /**
   * Set by the display-options file or by an OPF rendition:layout of pre-paginated. When true,
   * completeSpine keeps non-linear spine items in place.
   */
  public boolean isFixedLayout;
  public int res0;
  public int res1;
  public int res2;
  public String baseDirectory;
  /**
   * The package file name. Its last extension is stripped to form pureName, which becomes the
   * final segment of ePubPath.
   */
  public String fileName;
  public String displayOptionsXMLPath;
  /**
   * Root URL of the unpacked book, baseDirectory + "/" + pureName. While it is empty,
   * checkBasicPaths still has to build it.
   */
  public String ePubPath;
  /**
   * Full URL of the package document, taken from the first rootfile in container.xml.
   */
  public String opfPath;
  /**
   * Parent URL of opfPath. Manifest hrefs, the NCX path, overlay paths and CSS paths are all
   * resolved by appending "/" + href to it.
   */
  public String opfDir;
  /**
   * Set by completeSpine as opfDir + "/" + the NCX or nav href. It ends in "null" when getNCXName
   * finds nothing.
   */
  public String ncxPath;
  public String pureName;
  public String mediaOverlayPath;
  public String etc = "";
  public MediaSequence bodySequence;
  public String title;
  public String creator;
  public String publisher;
  public String subject;
  public String source;
  public String rights;
  public String identifier;
  public String language;
  public String date;
  public String type;
  public String description;
  /**
   * Item objects in manifest document order. Each lookup by id is a linear scan that returns the
   * first match.
   */
  public ArrayList manifest;
  /**
   * ItemRef objects in spine order. Once completeSpine has run, it holds only linear items unless
   * the book is fixed layout.
   */
  public ArrayList spine;
  public ArrayList guide;
  /**
   * Spine items whose linear value contains "no", in their original order. completeSpine takes
   * them out of spine.
   */
  public ArrayList spineForLinearNo;
  public NavPoints navMap;
  /**
   * The spine toc attribute, or "ncx" when it is missing. getNCXName may overwrite it with "ncx"
   * or "toc".
   */
  public String NCXID;
  /**
   * 0 means an NCX document read by parseNCX0. 1 means an XHTML nav document whose anchors
   * parseNCX1 reads.
   */
  public int ncxType;
  public double fixedRatio;
  public int fixedWidth;
  public int fixedHeight;
  /**
   * Holds one of the Spread constants below. The OPF rendition:spread meta or a manifest id marker
   * sets it.
   */
  public int spread = 0;
  /**
   * Holds one of the Orientation constants below, taken from the OPF rendition:orientation meta.
   */
  public int orientation = 0;

  /**
   * Maps each URL-decoded manifest href to its item id, so that table-of-contents sources can be
   * resolved to spine positions.
   */
  Map hrefToIdentifier = new HashMap();
  /**
   * Maps an idref to its position in the final spine, after non-linear removal. Duplicate idrefs
   * keep the last position.
   */
  Map idToSpineIndex = new HashMap();
  public boolean isRTL = false;
  public boolean isVerticalWriting = false;
  /**
   * The content of a meta whose name contains "cover". It is compared case-insensitively with
   * manifest ids to choose coverItem.
   */
  String coverId = "";
  int spineCursor = -1;
  public Item coverItem = null;
  public boolean isDirectRead;
  public boolean isPubCoder;
  /**
   * Its platforms list receives one Platform per platform element read by parseDisplayOptions.
   */
  DisplayOptions displayOptions = new DisplayOptions();
  /**
   * Becomes true only after encryption.xml has been fetched and parsed. Until then, encryption
   * stays at its default.
   */
  boolean hasEncryption;
  public Encryption encryption;
  /**
   * Orientation values run 0 to 2, with 0 meaning auto.
   */
  public static final int OrientationAuto = 0;
  public static final int OrientationLandscape = 1;
  public static final int OrientationPortrait = 2;
  /**
   * Spread values other than auto (0) are the distinct powers 1, 2, 4 and 8.
   */
  public static final int SpreadAuto = 0;
  public static final int SpreadLandscape = 1;
  public static final int SpreadPortrait = 2;
  public static final int SpreadBoth = 4;
  public static final int SpreadNone = 8;

  /**
   * Takes a message and discards it, since the body is empty.
   */
  public void log(String log)
  {
  }

  /**
   * Percent-decodes as UTF-8. For example, "ch%201.xhtml" becomes "ch 1.xhtml", and a '+' also
   * becomes a space. On any decoding exception, such as a malformed escape, the input is returned
   * unchanged.
   */
  String decodeUrl(String source)
  {
    String url = source;
    try {
      url = URLDecoder.decode(source, "UTF-8");
    }
    catch (Exception e) {
    }
    return url;
  }

  /**
   * Every string field starts empty rather than null, so the later isEmpty and contains checks
   * work before any parsing. With isDirectRead false, buildBasePath serves the book over http.
   */
  public Book()
  {
    this.isDirectRead = false;
    this.isPubCoder = false;
    this.displayOptions = new DisplayOptions();
    this.baseDirectory = new String();
    this.fileName = new String();
    this.ePubPath = new String();
    this.opfPath = new String();
    this.opfDir = new String();
    this.ncxPath = new String();
    this.pureName = new String();
    this.isDirectRead = false;
    this.mediaOverlayPath = new String();
    this.bodySequence = new MediaSequence();
    this.title = new String();
    this.creator = new String();
    this.publisher = new String();
    this.subject = new String();
    this.source = new String();
    this.rights = new String();
    this.identifier = new String();
    this.language = new String();
    this.date = new String();
    this.type = new String();
    this.description = new String();
    this.manifest = new ArrayList();
    this.spine = new ArrayList();
    this.guide = new ArrayList();
    this.spineForLinearNo = new ArrayList();
    this.navMap = new NavPoints();
    this.NCXID = new String();
  }

  public Book(boolean isDirectRead)
  {
    this.isDirectRead = isDirectRead;
    this.displayOptions = new DisplayOptions();

    this.baseDirectory = new String();
    this.fileName = new String();
    this.ePubPath = new String();
    this.opfPath = new String();
    this.opfDir = new String();
    this.ncxPath = new String();
    this.pureName = new String();
    this.isDirectRead = isDirectRead;
    this.mediaOverlayPath = new String();
    this.bodySequence = new MediaSequence();
    this.title = new String();
    this.creator = new String();
    this.publisher = new String();
    this.subject = new String();
    this.source = new String();
    this.rights = new String();
    this.identifier = new String();
    this.language = new String();
    this.date = new String();
    this.type = new String();
    this.description = new String();
    this.manifest = new ArrayList();
    this.spine = new ArrayList();
    this.guide = new ArrayList();
    this.spineForLinearNo = new ArrayList();
    this.navMap = new NavPoints();
    this.NCXID = new String();

    this.isDirectRead = isDirectRead;
  }

  /**
   * Cuts at the last dot anywhere in the string. "book.epub" becomes "book" and "a.b.epub" becomes
   * "a.b". A string with no dot is returned whole, and null stays null.
   */
  private String removeExtension(String s)
  {
    String filename;
    if (s == null)
      filename = null;
    else {
      int index = s.lastIndexOf(".");
      if (index == -1)
        filename = s;
      else
        filename = s.substring(0, index);
    }
    return filename;
  }

  /**
   * Parses the display-options XML at displayOptionsXMLPath into displayOptions. Each platform
   * element is added as a Platform before its name is read, so a missing name attribute throws
   * after the entry is already listed.
   */
  public void parseDisplayOptions() throws IOException, SAXException, ParserConfigurationException {
    try {
      DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = builderFactory.newDocumentBuilder();
      Document document = builder.parse(this.displayOptionsXMLPath);
      NodeList platformNodeList = document.getElementsByTagName("platform");
      for (int i = 0; i < platformNodeList.getLength(); i++) {
        Node platformNode = platformNodeList.item(i);
        Platform platform = new Platform();
        this.displayOptions.platforms.add(platform);
        platform.name = platformNode.getAttributes().getNamedItem("name").getNodeValue();

        // Only direct children named exactly "option" become options. Whitespace text nodes are
        // skipped by the name check.
        NodeList optionNodeList = platformNode.getChildNodes();
        for (int j = 0; j < optionNodeList.getLength(); j++) {
          Node optionNode = optionNodeList.item(j);
          if (optionNode.getNodeName().equals("option")) {
            DisplayOption option = new DisplayOption();
            option.name = optionNode.getAttributes().getNamedItem("name").getNodeValue();
            option.value = optionNode.getTextContent();

            // Only the exact, case-sensitive values "true" and "false" change isFixedLayout. Any
            // other value leaves it as it was.
            if ((option.name.equals("fixed-layout")) && (option.value.equals("true")))
              this.isFixedLayout = true;
            else if ((option.name.equals("fixed-layout")) && (option.value.equals("false")))
              this.isFixedLayout = false; 
            platform.options.add(option);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // The exception is rethrown after printing. loadDisplayOptions catches it.
      throw e;
    }
  }

  /**
   * When the file is missing or unreadable, the book is treated as reflowable. This runs before
   * parseOpf, so an OPF pre-paginated meta can still set fixed layout afterward.
   */
  private void loadDisplayOptions() {
    // The path is built from ePubPath, so checkBasicPaths must already have run.
    this.displayOptionsXMLPath = (this.ePubPath + "/" + "META-INF/com.apple.ibooks.display-options.xml");
    try {
      parseDisplayOptions();
    } catch (Exception e) {
      this.isFixedLayout = false;
    }
  }

  public String getCoverURL()
  {
    String href = null;
    if (this.coverItem != null) {
      href = this.coverItem.href;
      href = this.opfDir + "/" + href;
    }
    return href;
  }

  private void buildBasePath(int port)
  {
    int lastIndex = this.baseDirectory.charAt(this.baseDirectory.length() - 1);
    if (lastIndex == 47) {
      // drop the trailing '/'
      this.baseDirectory = this.baseDirectory.substring(0, this.baseDirectory.length() - 1);
    }
    // An absolute directory such as "/sdcard" already starts with '/', so the result has three
    // slashes after "file:".
    if (this.isDirectRead)
      this.baseDirectory = ("file://" + this.baseDirectory);
    else
      this.baseDirectory = ("http://localhost:" + port);
    this.pureName = removeExtension(this.fileName);
    this.ePubPath = (this.baseDirectory + '/' + this.pureName);
  }

  /**
   * Throws BookException when baseDirectory or fileName is empty. Paths are built only while
   * ePubPath is still empty, so a preset ePubPath is kept and a repeated call does not add the
   * prefix to baseDirectory a second time.
   */
  public void checkBasicPaths(int port)
    throws BookException
  {
    if ((this.baseDirectory.isEmpty()) || (this.fileName.isEmpty())) {
      throw new BookException("FileName or BaseDirectory is mission.");
    }
    if (this.ePubPath.isEmpty())
      buildBasePath(port);
  }

  public String getParentPath(String path)
  {
    File file = new File(path);
    String dir = file.getParent();
    if (dir.contains("http:")) {
      dir = dir.replace("http:", "http:/");
    }
    return dir;
  }

  /**
   * Strips a namespace prefix by taking the text after the last colon. "dc:title" becomes "title"
   * and "opf:item" becomes "item". Names with no colon, including "#text", are returned unchanged,
   * and null stays null.
   */
  public String getLocalName(String namespace)
  {
    String localName;
    if (namespace == null) {
      localName = null;
    }
    else {
      int index = namespace.lastIndexOf(":");
      if (index == -1)
        localName = namespace;
      else {
        localName = namespace.substring(index + 1, namespace.length());
      }
    }
    return localName;
  }

  public String removeFilePrefix(String path) {
    String filePath;
    if (path == null)
      filePath = null;
    else {
      int index = path.lastIndexOf("file://");
      if (index == -1)
        filePath = path;
      else
        filePath = path.substring("file://".length(), path.length());
    }
    return filePath;
  }

  /**
   * Picks its source by prefix: "file" is a local path after the prefix is stripped, "http" is
   * fetched, and anything else is opened as a plain path. The whole stream is buffered as bytes
   * and decoded with the platform default charset. The stream is closed even when a read fails.
   */
  public String getXML(String xmlPath)
    throws Exception
  {
    try
    {
      InputStream in;
      if (xmlPath.startsWith("file")) {
        String filePath = removeFilePrefix(xmlPath);
        File file = new File(filePath);
        in = new FileInputStream(file);
      } else if (xmlPath.startsWith("http")) {
        URL url = new URL(xmlPath);
        URLConnection conn = url.openConnection();
        in = url.openStream();
      } else {
        File file = new File(xmlPath);
        in = new FileInputStream(file);
      }

      StringBuffer str = new StringBuffer();
      int read = 0;
      byte[] buf = new byte[4096];
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try {
        while ((read = in.read(buf)) != -1) {
          bytes.write(buf, 0, read);
        }
      } finally {
        in.close();
      }
      str.append(new String(bytes.toByteArray()));
      return str.toString();
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Writes at warning level under the "EPub" tag, and only when Setting.isDebug() returns true.
   */
  public void debug(String message) {
    if (Setting.isDebug())
      Log.w("EPub", message);
  }

  /**
   * Searches in three rounds: first the id in NCXID (treated as "ncx" when empty or containing
   * "null"), which gives ncxType 0; then the id "toc"; then the first item whose properties
   * contain "nav", which both give ncxType 1. NCXID is left as "toc" whenever the first round
   * fails. Null means nothing was found.
   */
  public String getNCXName()
  {
    if ((this.NCXID == null) || (this.NCXID.length() == 0) || (this.NCXID.contains("null"))) {
      this.NCXID = "ncx";
    }
    for (int i = 0; i < this.manifest.size(); i++) {
      Item item = (Item)this.manifest.get(i);
      if (item.identifier.equals(this.NCXID)) {
        this.ncxType = 0;
        return item.href;
      }
    }

    this.NCXID = "toc";
    for (int i = 0; i < this.manifest.size(); i++) {
      Item item = (Item)this.manifest.get(i);
      if (item.identifier.equals(this.NCXID)) {
        this.ncxType = 1;
        return item.href;
      }
    }

    for (int i = 0; i < this.manifest.size(); i++) {
      Item item = (Item)this.manifest.get(i);
      if (item.properties.contains("nav")) {
        this.ncxType = 1;
        return item.href;
      }
    }

    return null;
  }

  /**
   * Linear scan of the manifest. Returns the href of the first item with this id, or null when
   * there is none.
   */
  public String getHRef(String identifier)
  {
    for (int i = 0; i < this.manifest.size(); i++) {
      Item item = (Item)this.manifest.get(i);

      if (item.identifier.equals(identifier)) {
        return item.href;
      }
    }
    return null;
  }

  /**
   * False when no manifest item has the id, so unknown idrefs are treated as having no overlay.
   */
  public boolean hasMediaOverlay(String identifier)
  {
    for (int i = 0; i < this.manifest.size(); i++) {
      Item item = (Item)this.manifest.get(i);
      if (item.identifier.equals(identifier))
        return item.hasMediaOverlay;
    }
    return false;
  }

  /**
   * Returns the media-overlay attribute of the first matching item. Null when no item has the id.
   */
  public String getMediaOverlayIdentifier(String identifier)
  {
    for (int i = 0; i < this.manifest.size(); i++) {
      Item item = (Item)this.manifest.get(i);
      if (item.identifier.equals(identifier)) {
        return item.mediaOverlayIdentifier;
      }
    }
    return null;
  }

  /**
   * Resolves each spine entry to a full URL and its overlay path, then, for reflowable books,
   * moves linear="no" entries out of spine and numbers the rest in idToSpineIndex. Example: spine
   * [a yes, b no, c yes] ends as spine [a, c] with spineForLinearNo [b], a mapped to 0 and c
   * mapped to 1. It needs manifest and spine filled and isFixedLayout settled.
   */
  public void completeSpine()
  {
    Log.w("EPub", "completeSpine()");

    // When getNCXName returns null, this path ends in "/null". parseNCX0 and parseNCX1 test for
    // that and then return early.
    this.ncxPath = (this.opfDir + "/" + getNCXName());
    // Taken before any removal. The first loop does not change the spine, so this still equals the
    // size when the reverse loop starts.
    int originalSpineCount = this.spine.size();
    for (int i = 0; i < this.spine.size(); i++) {
      ItemRef itemref = (ItemRef)this.spine.get(i);
      String href = getHRef(itemref.idRef);

      // An idref missing from the manifest gives a null href, and the full path then ends in
      // "/null".
      itemref.fullPath = (this.opfDir + "/" + href);
      itemref.href = href;

      if (hasMediaOverlay(itemref.idRef)) {
        String overlayId = getMediaOverlayIdentifier(itemref.idRef);
        // The overlay file is itself a manifest item, found by the id in the spine item's
        // media-overlay attribute.
        itemref.mediaOverlayPath = (this.opfDir + "/" + getHRef(overlayId));
        itemref.hasMediaOverlay = true;
      }
    }

    // Fixed-layout books keep non-linear pages in place, so indices cover the whole original
    // spine.
    if (this.isFixedLayout) {
      for (int i = 0; i < this.spine.size(); i++) {
        this.idToSpineIndex.put(((ItemRef)this.spine.get(i)).idRef, i);
      }
      return;
    }
    Iterator iterator = this.spine.iterator();
    while (iterator.hasNext()) {
      ItemRef item = (ItemRef)iterator.next();
      if (item.linear.contains("no"))
      {
        this.spineForLinearNo.add(item);
      }
    }

    // Walking backward means removing index i cannot shift any entry that has not yet been
    // visited.
    for (int i = originalSpineCount - 1; i >= 0; i--) {
      ItemRef item = (ItemRef)this.spine.get(i);
      if (item.linear.contains("no"))
      {
        this.spine.remove(i);
      }
    }

    // Removed items get no index here. getChapterIndex therefore returns 0 for a table-of-contents
    // entry that points at one of them.
    for (int i = 0; i < this.spine.size(); i++) {
      ItemRef item = (ItemRef)this.spine.get(i);
      this.idToSpineIndex.put(item.idRef, i);
    }
  }

  /**
   * Reads META-INF/container.xml under ePubPath and uses the full-path attribute of the first
   * rootfile. For example, "OEBPS/content.opf" gives opfPath ePubPath + "/OEBPS/content.opf" and
   * opfDir ePubPath + "/OEBPS".
   */
  public void parseContainer()
    throws Exception
  {
    try
    {
      String containerPath = this.ePubPath + "/" + "META-INF/container.xml";

      URL url = new URL(containerPath);
      URLConnection connection = url.openConnection();
      // This sets only the connect timeout, one second. Reading has no timeout set here.
      connection.setConnectTimeout(1000);

      DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = builderFactory.newDocumentBuilder();
      Document document = builder.parse(connection.getInputStream());

      NodeList containerNodeList = document.getElementsByTagName("rootfile");
      // With no rootfile element, item(0) is null and the next line throws. The catch below prints
      // that exception and rethrows it.
      Node containerNode = containerNodeList.item(0);
      String fullPath = containerNode.getAttributes().getNamedItem("full-path").getNodeValue();
      this.opfPath = (this.ePubPath + "/" + fullPath);

      this.opfDir = getParentPath(this.opfPath);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Reads META-INF/encryption.xml into encryption. parseXML and parseCoreXML swallow its failures,
   * so a book without this file still opens, with encryption unset and hasEncryption false.
   */
  public void parseEncryption()
    throws Exception
  {
    try
    {
      String path = this.ePubPath + "/" + "META-INF/encryption.xml";
      URL url = new URL(path);
      URLConnection conn = url.openConnection();
      conn.setConnectTimeout(1000);

      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      Document doc = dBuilder.parse(conn.getInputStream());

      // These two fields are assigned only after the document has been fetched and parsed.
      this.encryption = new Encryption();
      this.hasEncryption = true;

      if (doc.getDocumentElement().getAttributes().getNamedItem("uuid") != null) {
        this.encryption.uuid = doc.getDocumentElement().getAttributes().getNamedItem("uuid").getNodeValue();
      }

      // Tag lookup matches the name as written, so only unprefixed EncryptedData elements are
      // found.
      NodeList encryptedDataList = doc.getElementsByTagName("EncryptedData");
      for (int i = 0; i < encryptedDataList.getLength(); i++) {
        Node encryptedDataNode = encryptedDataList.item(i);
        EncryptedData encryptedData = new EncryptedData();

        if (encryptedDataNode.getAttributes().getNamedItem("Id") != null) {
          encryptedData.id = encryptedDataNode.getAttributes().getNamedItem("Id").getNodeValue();
        }
        NodeList childList = encryptedDataNode.getChildNodes();
        for (int j = 0; j < childList.getLength(); j++) {
          Node childNode = childList.item(j);

          String nodeName = childNode.getNodeName();
          // Children are compared by local name, so prefixed forms such as "enc:CipherData" match.
          // Text nodes match none of the names.
          String localName = getLocalName(nodeName);

          if (localName.equals("EncryptionMethod")) {
            EncryptionMethod encryptionMethod = new EncryptionMethod();

            if (childNode.getAttributes().getNamedItem("Algorithm") != null) {
              String algorithm = childNode.getAttributes().getNamedItem("Algorithm").getNodeValue();
              encryptionMethod.algorithm = algorithm;
            }
            encryptedData.encryptionMethod = encryptionMethod;
          }
          // Within KeyInfo, a later resource, KeyName or RetrievalMethod child replaces an earlier
          // one of the same kind.
          if (localName.equals("KeyInfo")) {
            KeyInfo keyInfo = new KeyInfo();

            NodeList childNodeList = childNode.getChildNodes();
            for (int k = 0; k < childNodeList.getLength(); k++) {
              Node nextChildNode = childNodeList.item(k);
              String nextLocalName = getLocalName(nextChildNode.getNodeName());

              if (nextLocalName.equals("resource")) {
                String resource = nextChildNode.getTextContent();
                keyInfo.resource = resource;
              }
              if (nextLocalName.equals("KeyName")) {
                String keyName = nextChildNode.getTextContent();
                keyInfo.keyName = keyName;
              }
              if (nextLocalName.equals("RetrievalMethod")) {
                RetrievalMethod retrievalMethod = new RetrievalMethod();
                if (nextChildNode.getAttributes().getNamedItem("URI") != null) {
                  String uri = nextChildNode.getAttributes().getNamedItem("URI").getNodeValue();
                  retrievalMethod.uri = uri;
                }
                if (nextChildNode.getAttributes().getNamedItem("Type") != null) {
                  String type = nextChildNode.getAttributes().getNamedItem("Type").getNodeValue();
                  retrievalMethod.type = type;
                }
                keyInfo.retrievalMethod = retrievalMethod;
              }

            }

            encryptedData.keyInfo = keyInfo;
          }

          // The reference comes from the URI of a CipherReference and the value from the text of a
          // CipherValue. Either may be absent.
          if (localName.equals("CipherData")) {
            CipherData cipherData = new CipherData();

            NodeList cipherDataList = childNode.getChildNodes();
            for (int k = 0; k < cipherDataList.getLength(); k++) {
              Node cipherDataNode = cipherDataList.item(k);
              String cipherDataLocalName = getLocalName(cipherDataNode.getNodeName());
              if (cipherDataLocalName.equals("CipherReference")) {
                if (cipherDataNode.getAttributes().getNamedItem("URI") != null) {
                  String uri = cipherDataNode.getAttributes().getNamedItem("URI").getNodeValue();
                  cipherData.reference = uri;
                }
              }
              if (cipherDataLocalName.equals("CipherValue")) {
                String value = cipherDataNode.getTextContent();
                cipherData.value = value;
              }
            }

            encryptedData.cipherData = cipherData;
          }
        }

        // The entry is added even when none of its children were recognised.
        this.encryption.encryptedData.add(encryptedData);
      }

      // Finds EncryptedKey elements anywhere in the document, including ones nested inside an
      // EncryptedData's KeyInfo. Each is read with the same child rules as above.
      NodeList encryptedKeyList = doc.getElementsByTagName("EncryptedKey");

      for (int i = 0; i < encryptedKeyList.getLength(); i++) {
        Node encryptedKeyNode = encryptedKeyList.item(i);
        EncryptedKey encryptedKey = new EncryptedKey();

        if (encryptedKeyNode.getAttributes().getNamedItem("Id") != null) {
          encryptedKey.id = encryptedKeyNode.getAttributes().getNamedItem("Id").getNodeValue();
        }
        NodeList childList = encryptedKeyNode.getChildNodes();
        for (int j = 0; j < childList.getLength(); j++) {
          Node childNode = childList.item(j);
          String nodeName = childNode.getNodeName();
          String localName = getLocalName(nodeName);

          if (localName.equals("EncryptionMethod")) {
            EncryptionMethod encryptionMethod = new EncryptionMethod();
            if (childNode.getAttributes().getNamedItem("Algorithm") != null) {
              String algorithm = childNode.getAttributes().getNamedItem("Algorithm").getNodeValue();
              encryptionMethod.algorithm = algorithm;
            }
            encryptedKey.encryptionMethod = encryptionMethod;
          }
          if (localName.equals("KeyInfo")) {
            KeyInfo keyInfo = new KeyInfo();

            NodeList childNodeList = childNode.getChildNodes();
            for (int k = 0; k < childNodeList.getLength(); k++) {
              Node nextChildNode = childNodeList.item(k);
              String nextLocalName = getLocalName(nextChildNode.getNodeName());

              if (nextLocalName.equals("resource")) {
                String resource = nextChildNode.getTextContent();
                keyInfo.resource = resource;
              }
              if (nextLocalName.equals("KeyName")) {
                String keyName = nextChildNode.getTextContent();
                keyInfo.keyName = keyName;
              }
              if (nextLocalName.equals("RetrievalMethod")) {
                RetrievalMethod retrievalMethod = new RetrievalMethod();
                if (nextChildNode.getAttributes().getNamedItem("URI") != null) {
                  String uri = nextChildNode.getAttributes().getNamedItem("URI").getNodeValue();
                  retrievalMethod.uri = uri;
                }
                if (nextChildNode.getAttributes().getNamedItem("Type") != null) {
                  String type = nextChildNode.getAttributes().getNamedItem("Type").getNodeValue();
                  retrievalMethod.type = type;
                }
                keyInfo.retrievalMethod = retrievalMethod;
              }
            }

            encryptedKey.keyInfo = keyInfo;
          }

          if (localName.equals("CipherData")) {
            CipherData cipherData = new CipherData();
            NodeList cipherDataList = childNode.getChildNodes();
            for (int k = 0; k < cipherDataList.getLength(); k++) {
              Node cipherDataNode = cipherDataList.item(k);
              String cipherDataLocalName = getLocalName(cipherDataNode.getNodeName());
              if (cipherDataLocalName.equals("CipherReference")) {
                if (cipherDataNode.getAttributes().getNamedItem("URI") != null) {
                  String uri = cipherDataNode.getAttributes().getNamedItem("URI").getNodeValue();
                  cipherData.reference = uri;
                }
              }
              if (cipherDataLocalName.equals("CipherValue")) {
                String value = cipherDataNode.getTextContent();
                cipherData.value = value;
              }
            }
            encryptedKey.cipherData = cipherData;
          }
        }

        this.encryption.encryptedKeys.add(encryptedKey);
      }
      debug("parseEncryption finished");
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Fetches the OPF at opfPath, adds a guide element if needed, and reads it in passes: meta
   * elements, metadata children, manifest items, spine itemrefs, the cover fallback and guide
   * references. It ends with completeSpine. Each call appends to manifest, spine and guide without
   * clearing them.
   */
  public void parseOpf()
    throws Exception
  {
    try
    {
      URL url = new URL(this.opfPath);
      URLConnection connection = url.openConnection();
      connection.setConnectTimeout(1000);
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();

      // opfDo returns null when copying fails. Parsing a null File then throws, and the catch
      // below rethrows that exception.
      File file = opfDo(connection.getInputStream());

      Document document = builder.parse(file);
      // The temporary copy is removed once parsed. Its deleteOnExit covers paths that throw before
      // this line.
      file.delete();

      // Meta elements are collected from anywhere in the document.
      NodeList metaNodeList = document.getElementsByTagName("meta");
      for (int i = 0; i < metaNodeList.getLength(); i++) {
        Node metaNode = metaNodeList.item(i);

        if (metaNode.getAttributes().getNamedItem("property") != null) {
          String property = metaNode.getAttributes().getNamedItem("property").getNodeValue();
          if (property.equals("rendition:layout")) {
            String value = metaNode.getTextContent();
            if (value != null) {
              // Only an exact "pre-paginated" sets fixed layout. Any other value, such as
              // "reflowable", leaves a true set by the display options unchanged.
              if (value.equals("pre-paginated")) {
                this.isFixedLayout = true;
              }
            }
          }

          if (property.equals("rendition:spread")) {
            String value = metaNode.getTextContent();
            if (value != null) {
              // The exact values map to SpreadNone, SpreadLandscape, SpreadPortrait, SpreadBoth
              // and SpreadAuto. An unknown value keeps the previous spread.
              if (value.equals("none"))
                this.spread = 8;
              else if (value.equals("landscape"))
                this.spread = 1;
              else if (value.equals("portrait"))
                this.spread = 2;
              else if (value.equals("both"))
                this.spread = 4;
              else {
                if (value.equals("auto")) {
                  this.spread = 0;
                }
              }
            }
          }
          if (property.equals("rendition:orientation")) {
            String value = metaNode.getTextContent();
            if (value != null) {
              // "landscape" gives 1, "portrait" gives 2 and "auto" gives 0. Anything else keeps
              // the current value.
              if (value.equals("landscape"))
                this.orientation = 1;
              else if (value.equals("portrait"))
                this.orientation = 2;
              else {
                if (value.equals("auto"))
                  this.orientation = 0;
              }
            }
          }
        }
        // Name/content metas need a content attribute. One without it makes getNamedItem return
        // null and aborts parseOpf.
        if (metaNode.getAttributes().getNamedItem("name") != null) {
          String name = metaNode.getAttributes().getNamedItem("name").getNodeValue();
          String content = metaNode.getAttributes().getNamedItem("content").getNodeValue();
          // Any meta name containing "cover" matches, and the last such meta wins.
          if (name.contains("cover")) {
            this.coverId = content;
          }
          if (name.contains("generator")) {
            if (content.contains("PubCoder"))
              this.isPubCoder = true;
          }
        }
      }
      // Lookup is by written tag name, so a prefixed metadata element is tried only under the
      // literal "opf:" prefix. If neither form is present, the next line throws.
      Node metadataNode = document.getElementsByTagName("metadata").item(0);
      if (metadataNode == null) {
        metadataNode = document.getElementsByTagName("opf:metadata").item(0);
      }
      NodeList nodeList = metadataNode.getChildNodes();

      // Only direct children are read. For a repeated element, such as several creators, the last
      // one wins.
      for (int i = 0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        String nodeName = node.getNodeName();
        String localName = getLocalName(nodeName);
        if (localName.equals("title")) {
          this.title = node.getTextContent();
        } else if (localName.equals("creator")) {
          this.creator = node.getTextContent();
        } else if (localName.equals("subject")) {
          this.subject = node.getTextContent();
        } else if (localName.equals("language")) {
          this.language = node.getTextContent();
        } else if (localName.equals("rights")) {
          this.rights = node.getTextContent();
        } else if (localName.equals("publisher")) {
          this.publisher = node.getTextContent();
        } else if (localName.equals("identifier")) {
          this.identifier = node.getTextContent();
        } else if (localName.equals("description")) {
          this.description = node.getTextContent();
        } else if (localName.equals("source")) {
          this.source = node.getTextContent();
        } else if (localName.equals("date")) {
          this.date = node.getTextContent();
        }
      }

      nodeList = document.getElementsByTagName("manifest").item(0).getChildNodes();
      for (int i = 0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        String nodeName = node.getNodeName();
        String localName = getLocalName(nodeName);
        if (localName.equals("item")) {
          Item item = new Item();
          // The id, href and media-type attributes are required. A missing one throws and aborts
          // the parse.
          item.identifier = node.getAttributes().getNamedItem("id").getNodeValue();

          // An item id containing this marker, in any case, forces spread to SpreadNone (8).
          // Because metas are read first, this overrides rendition:spread.
          if (item.identifier.toLowerCase().contains("palaoo_options")) {
            this.spread = 8;
          }
          item.href = node.getAttributes().getNamedItem("href").getNodeValue();
          item.mediaType = node.getAttributes().getNamedItem("media-type").getNodeValue();
          if (node.getAttributes().getNamedItem("properties") != null) {
            item.properties = node.getAttributes().getNamedItem("properties").getNodeValue();
          }
          if (node.getAttributes().getNamedItem("media-overlay") != null) {
            item.mediaOverlayIdentifier = node.getAttributes().getNamedItem("media-overlay").getNodeValue();
            item.hasMediaOverlay = true;
          }

          // An empty coverId matches only an item with an empty id.
          if (item.identifier.equalsIgnoreCase(this.coverId)) {
            this.coverItem = item;
          }
          this.manifest.add(item);
          // The key is decoded, so "ch%201.xhtml" is stored as "ch 1.xhtml". This matches the
          // decoded sources that getChapterIndex looks up.
          String temp = decodeUrl(item.href);
          this.hrefToIdentifier.put(temp, item.identifier);
        }
      }

      Node spineChild = document.getElementsByTagName("spine").item(0);
      try {
        // A missing toc attribute makes getNamedItem return null. The exception is caught and the
        // default "ncx" is used.
        this.NCXID = spineChild.getAttributes().getNamedItem("toc").getNodeValue();
      } catch (Exception e) {
        this.NCXID = "ncx";
      }
      try {
        // RTL is set only by an explicit "rtl", in any case. A missing attribute falls to the
        // catch and gives false.
        if (spineChild.getAttributes().getNamedItem("page-progression-direction").getNodeValue().equalsIgnoreCase("rtl"))
          this.isRTL = true;
        else
          this.isRTL = false;
      }
      catch (Exception e) {
        this.isRTL = false;
      }
      nodeList = spineChild.getChildNodes();
      for (int i = 0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        String nodeName = node.getNodeName();
        String localName = getLocalName(nodeName);
        if (localName.equals("itemref")) {
          ItemRef itemref = new ItemRef();
          itemref.idRef = node.getAttributes().getNamedItem("idref").getNodeValue();
          Node getType = node.getAttributes().getNamedItem("linear");
          if (getType != null)
            itemref.linear = getType.getNodeValue();
          else {
            // An itemref without a linear attribute counts as linear.
            itemref.linear = "yes";
          }
          this.spine.add(itemref);
        }
      }

      // Fallback when no meta named the cover: the last image item whose href or id contains
      // "cover". These are new Item objects, not the instances held in manifest.
      if (this.coverItem == null) {
        nodeList = document.getElementsByTagName("manifest").item(0).getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
          Node node = nodeList.item(i);
          String nodeName = node.getNodeName();
          String localName = getLocalName(nodeName);
          if (localName.equals("item")) {
            Item item = new Item();
            item.identifier = node.getAttributes().getNamedItem("id").getNodeValue();
            item.href = node.getAttributes().getNamedItem("href").getNodeValue();
            item.mediaType = node.getAttributes().getNamedItem("media-type").getNodeValue();
            if ((item.mediaType.contains("image")) && ((item.href.contains("cover")) || (item.identifier.contains("cover"))))
            {
              this.coverItem = item;
            }
          }
        }
      }

      // opfDo makes sure a guide element exists in most files. References may lack any of their
      // three attributes.
      Node guideNode = document.getElementsByTagName("guide").item(0);
      if (guideNode != null) {
        nodeList = guideNode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
          Node node = nodeList.item(i);
          String nodeName = node.getNodeName();
          String localName = getLocalName(nodeName);
          if (localName.equals("reference")) {
            Reference reference = new Reference();

            if (node.getAttributes().getNamedItem("type") != null) {
              reference.type = node.getAttributes().getNamedItem("type").getNodeValue();
            }
            if (node.getAttributes().getNamedItem("title") != null) {
              reference.title = node.getAttributes().getNamedItem("title").getNodeValue();
            }
            if (node.getAttributes().getNamedItem("href") != null) {
              reference.href = node.getAttributes().getNamedItem("href").getNodeValue();
            }

            this.guide.add(reference);
          }
        }
      }

      // Runs last, because it needs the manifest, the spine and the final isFixedLayout value.
      completeSpine();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  // Copies the OPF into a temp file, adding an empty guide element before </package> when none is present.
  private File opfDo(InputStream stream)
  {
    String source = "";

    // InputStreamReader without a charset uses the platform default. Lines are joined again with
    // "\n", so the original line endings become LF.
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
    StringBuilder sb = new StringBuilder();
    File file = null;
    try {
      String line;
      while ((line = reader.readLine()) != null) {
        sb.append(line).append("\n");
      }
      source = sb.toString();

      // A plain-text search: only the exact text "</guide>" counts as an existing guide.
      Pattern pattern = Pattern.compile("</guide>");
      Matcher matcher = pattern.matcher(source);
      boolean found = false;
      if (matcher.find()) {
        found = true;
      }
      if (!found) {
        System.out.println("NO MATCH");
        // replaceAll inserts the empty guide before every "</package>" occurrence.
        source = source.replaceAll("</package>", "<guide></guide></package>");
      }

      file = File.createTempFile("pattern", ".temp");
      file.deleteOnExit();

      BufferedWriter out = new BufferedWriter(new FileWriter(file));
      try {
        out.write(source);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
      // Any I/O failure while reading or writing makes the method return null instead of a file.
      file = null;
    } finally {
      try {
        // The source stream is closed on every path, including failures.
        stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return file;
  }

  /**
   * Picks the reader from ncxType, which getNCXName sets during parseOpf. This must run after
   * parseOpf, because it also needs ncxPath and the maps that getChapterIndex uses.
   */
  public void parseNCX()
    throws Exception
  {
    try
    {
      if (this.ncxType == 0)
        parseNCX0();
      else
        parseNCX1();
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  /**
   * Returns "" for an empty spine or an index past the end. A negative index makes the list throw.
   * The title is whatever assignChapterTitles stored, which may be null.
   */
  public String getChapterTitle(int chapterIndex)
  {
    String title = "";
    if ((this.spine == null) || (this.spine.size() == 0))
      return title;
    if (chapterIndex > this.spine.size() - 1)
      return title;
    ItemRef itemRef = (ItemRef)this.spine.get(chapterIndex);
    return itemRef.title;
  }

  /**
   * Must run after parseNCX has filled navMap. Otherwise every lookup finds nothing and each title
   * except the first is null.
   */
  void assignChapterTitles()
  {
    for (int i = 0; i < this.spine.size(); i++) {
      ItemRef itemRef = (ItemRef)this.spine.get(i);
      itemRef.title = getNavTitle(i);
    }
  }

  /**
   * Matches by decoded file name only, ignoring directories, and the first nav point with that
   * name wins. For example, spine path ".../Text/ch%201.xhtml" matches nav source "ch 1.xhtml".
   * Spine index 0 with no match gets "Title", and any exception gives null.
   */
  String getNavTitle(int itemRefIndex)
  {
    try
    {
      ItemRef itemRef = (ItemRef)this.spine.get(itemRefIndex);
      String filename = URLDecoder.decode(new File(itemRef.fullPath).getName(), "UTF-8");
      String title = null;
      for (int navIndex = 0; navIndex < this.navMap.getSize(); navIndex++) {
        NavPoint navPoint = this.navMap.getNavPoint(navIndex);
        // indexOf returns -1 when there is no '#', so substring(0) keeps the whole source path.
        String filePath = navPoint.sourcePath.substring(navPoint.sourcePath.indexOf("#") + 1);
        String navNavFileName = URLDecoder.decode(new File(filePath).getName(), "UTF-8");
        if (navNavFileName.equalsIgnoreCase(filename)) {
          title = navPoint.text;
          break;
        }
      }
      if ((title == null) && (itemRefIndex == 0))
        title = "Title";
      return title;
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Resolves a table-of-contents source to a spine position and returns 0 when it cannot. The
   * exact decoded href is tried first. The fallback then takes the last raw manifest href that
   * contains it, so nav source "ch2.xhtml" finds manifest "Text/ch2.xhtml". An empty source is
   * contained in every href, so the last manifest item is taken.
   */
  int getChapterIndex(String source)
  {
    int index = 0;
    String href = decodeUrl(source);
    String idRef = (String)this.hrefToIdentifier.get(href);
    if ((idRef == null) || (idRef.length() == 0)) {
      for (int i = 0; i < this.manifest.size(); i++) {
        Item item = (Item)this.manifest.get(i);
        if (item.href.contains(href)) {
          idRef = item.identifier;
        }
      }
    }
    if ((idRef == null) || (idRef.length() == 0))
    {
      return index;
    }
    try {
      // An id with no spine index gives a null Integer. Unboxing it throws, the catch swallows
      // that, and index stays 0.
      index = ((Integer)this.idToSpineIndex.get(idRef)).intValue();
    }
    catch (Exception e)
    {
    }
    return index;
  }

  /**
   * Returns with an empty navMap when ncxPath contains "null". Otherwise every navPoint in the
   * document is added in document order as one flat list, with nesting kept only in depth.
   */
  public void parseNCX0()
    throws Exception
  {
    try
    {
      if (this.ncxPath.contains("null")) {
        return;
      }

      URL url = new URL(this.ncxPath);
      URLConnection connection = url.openConnection();
      connection.setConnectTimeout(1000);
      DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = builderFactory.newDocumentBuilder();
      Document document = builder.parse(connection.getInputStream());

      NodeList navMapList = document.getElementsByTagName("navPoint");

      int navIndex = 0;
      for (int i = 0; i < navMapList.getLength(); i++) {
        Node navMapNode = navMapList.item(i);
        String nodeName = navMapNode.getNodeName();
        String localName = getLocalName(nodeName);
        if (localName.equals("navPoint")) {
          NavPoint navPoint = new NavPoint();

          NodeList nodeList = navMapNode.getChildNodes();
          for (int j = 0; j < nodeList.getLength(); j++) {
            Node node = nodeList.item(j);

            // Element names here are compared exactly, so only unprefixed navLabel, text and
            // content elements are read.
            if (node.getNodeName().equals("navLabel")) {
              NodeList navLabelNodeList = node.getChildNodes();
              for (int k = 0; k < navLabelNodeList.getLength(); k++) {
                Node navLabelNode = navLabelNodeList.item(k);
                if (navLabelNode.getNodeName().equals("text")) {
                  navPoint.text = navLabelNode.getTextContent();
                }
              }
            }
            if (node.getNodeName().equals("content"))
            {
              navPoint.sourcePathWithHashLocation = node.getAttributes().getNamedItem("src").getNodeValue();

              // Splits at the first '#'. "Text/ch1.xhtml#sec2" gives sourcePath "Text/ch1.xhtml"
              // and hashLocation "sec2".
              int index = navPoint.sourcePathWithHashLocation.indexOf('#');
              if (index != -1) {
                navPoint.sourcePath = navPoint.sourcePathWithHashLocation.substring(0, index);
                navPoint.hashLocation = navPoint.sourcePathWithHashLocation.substring(index + 1, navPoint.sourcePathWithHashLocation.length());
              } else {
                navPoint.sourcePath = navPoint.sourcePathWithHashLocation;
                navPoint.hashLocation = "";
              }
            }
          }

          Node parentNode = navMapNode.getParentNode();
          // Counts navPoint ancestors. A navPoint directly under navMap gets depth 0, and one
          // nested inside another navPoint gets depth 1.
          while ((parentNode != null) && (parentNode.getNodeName().equals("navPoint"))) {
            parentNode = parentNode.getParentNode();
            navPoint.depth += 1;
          }

          navPoint.index = navIndex;
          navPoint.chapterIndex = getChapterIndex(navPoint.sourcePath);
          this.navMap.addNavPoint(navPoint);
          navIndex++;
        }
      }
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  /**
   * Every anchor in the nav document becomes a depth-0 entry, including anchors outside the table
   * of contents. Each anchor must have an href attribute, or the parse aborts. The entry text is
   * the anchor's full text content.
   */
  public void parseNCX1()
    throws Exception
  {
    try
    {
      if (this.ncxPath.contains("null")) {
        return;
      }

      URL url = new URL(this.ncxPath);
      URLConnection connection = url.openConnection();
      connection.setConnectTimeout(1000);
      DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = builderFactory.newDocumentBuilder();
      Document document = builder.parse(connection.getInputStream());
      NodeList anchorList = document.getElementsByTagName("a");

      for (int i = 0; i < anchorList.getLength(); i++) {
        NavPoint navPoint = new NavPoint();
        Node anchorNode = anchorList.item(i);

        navPoint.sourcePathWithHashLocation = anchorNode.getAttributes().getNamedItem("href").getNodeValue();

        int index = navPoint.sourcePathWithHashLocation.indexOf('#');
        if (index != -1) {
          navPoint.sourcePath = navPoint.sourcePathWithHashLocation.substring(0, index);
          navPoint.hashLocation = navPoint.sourcePathWithHashLocation.substring(index + 1, navPoint.sourcePathWithHashLocation.length());
        } else {
          navPoint.sourcePath = navPoint.sourcePathWithHashLocation;
          navPoint.hashLocation = "";
        }
        navPoint.text = anchorNode.getTextContent();
        navPoint.depth = 0;
        navPoint.index = i;
        navPoint.chapterIndex = getChapterIndex(navPoint.sourcePath);
        this.navMap.addNavPoint(navPoint);
      }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Builds the tree for one overlay sequence, recursing into seq children so that par and nested
   * seq entries stay in document order. A non-body sequence requires id, epub:textref and
   * epub:type attributes, and a missing one throws. Each par takes its text child into timing and
   * its audio child into position, and calls finish after all attributes are read.
   */
  public MediaSequence makeSequence(Node sequenceNode)
  {
    try
    {
      MediaSequence mediaSequence = new MediaSequence();
      String nodeName = sequenceNode.getNodeName();
      getLocalName(nodeName);
      // The root is recognised by its raw name, in any case, and gets the fixed id "body" with no
      // attributes read.
      if (nodeName.equalsIgnoreCase("body")) {
        mediaSequence.sequenceId = "body";
      } else {
        mediaSequence.sequenceId = sequenceNode.getAttributes().getNamedItem("id").getNodeValue();
        mediaSequence.textRef = sequenceNode.getAttributes().getNamedItem("epub:textref").getNodeValue();
        mediaSequence.sequenceType = sequenceNode.getAttributes().getNamedItem("epub:type").getNodeValue();
      }
      NodeList nodeList = sequenceNode.getChildNodes();

      for (int i = 0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        String childNodeName = node.getNodeName();
        String localName = getLocalName(childNodeName);

        if (localName.equalsIgnoreCase("par")) {
          Parallel parallel = new Parallel();
          if (node.getAttributes().getNamedItem("id") != null) {
            parallel.identifier = node.getAttributes().getNamedItem("id").getNodeValue();
          }
          if (node.getAttributes().getNamedItem("epub:type") != null) {
            parallel.type = node.getAttributes().getNamedItem("epub:type").getNodeValue();
          }

          NodeList parallelList = node.getChildNodes();
          for (int j = 0; j < parallelList.getLength(); j++) {
            Node parallelNode = parallelList.item(j);
            String parallelNodeNodeName = parallelNode.getNodeName();
            String parallelNodeLocalName = getLocalName(parallelNodeNodeName);

            if (parallelNodeLocalName.equalsIgnoreCase("text")) {
              if (parallelNode.getAttributes().getNamedItem("id") != null) {
                parallel.timing.identifier = parallelNode.getAttributes().getNamedItem("id").getNodeValue();
              }
              if (parallelNode.getAttributes().getNamedItem("src") != null) {
                parallel.timing.src = parallelNode.getAttributes().getNamedItem("src").getNodeValue();
              }
            }
            if (parallelNodeLocalName.equalsIgnoreCase("audio")) {
              if (parallelNode.getAttributes().getNamedItem("id") != null) {
                parallel.position.identifier = parallelNode.getAttributes().getNamedItem("id").getNodeValue();
              }
              if (parallelNode.getAttributes().getNamedItem("src") != null) {
                parallel.position.src = parallelNode.getAttributes().getNamedItem("src").getNodeValue();
              }
              if (parallelNode.getAttributes().getNamedItem("clipBegin") != null) {
                parallel.position.clipBegin = parallelNode.getAttributes().getNamedItem("clipBegin").getNodeValue();
              }
              if (parallelNode.getAttributes().getNamedItem("clipEnd") != null) {
                parallel.position.clipEnd = parallelNode.getAttributes().getNamedItem("clipEnd").getNodeValue();
              }

            }

          }

          parallel.position.finish();
          mediaSequence.add(parallel);
        }

        if (localName.equalsIgnoreCase("seq")) {
          MediaSequence childSequence = makeSequence(node);
          mediaSequence.add(childSequence);
        }
      }
      return mediaSequence;
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Returns null when the overlay path contains "null", for example when completeSpine could not
   * resolve the overlay id. Otherwise the whole SMIL file is parsed, starting from its first body
   * element.
   */
  public MediaSequence parseMediaOverlay(ItemRef itemRef)
    throws Exception
  {
    try
    {
      String mediaPath = itemRef.mediaOverlayPath;
      if (mediaPath.contains("null")) {
        return null;
      }
      MediaSequence mediaSequence = null;

      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document document = builder.parse(mediaPath);

      Node body = document.getElementsByTagName("body").item(0);
      mediaSequence = makeSequence(body);
      return mediaSequence;
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * new Handler() binds to the calling thread's Looper, so the caller must run on a Looper thread
   * or Android throws. The task runs only after the current message finishes, so parseXML has set
   * parsed to true by the time it runs.
   */
  private void postReadyCallback()
  {
    Handler refresh = new Handler();
    refresh.post(new ParseReadyTask(this));
  }

  /**
   * Returns "" for a malformed URL or an I/O failure. Otherwise the body is decoded as UTF-8 by
   * readAll.
   */
  public String getStringFromURL(String path)
  {
    URL url = null;
    String str = "";
    try {
      url = new URL(path);
      URLConnection connection = url.openConnection();
      InputStream inputStream = connection.getInputStream();
      str = readAll(inputStream);
    } catch (MalformedURLException e) {
    }
    catch (IOException e) {
    }
    return str;
  }

  /**
   * Appends "\n" after each line. A read error is printed and the lines read so far are returned.
   * The stream is always closed.
   */
  private static String readAll(InputStream inputStream)
    throws UnsupportedEncodingException
  {
    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
    StringBuilder sb = new StringBuilder();
    String inputLine = "";
    try {
      while ((inputLine = in.readLine()) != null) {
        sb.append(inputLine + "\n");
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return sb.toString();
  }

  /**
   * Returns the whole first match, or "" when there is none.
   */
  private String findFirstMatch(String source, String patternString)
  {
    String text = "";

    Pattern pattern = Pattern.compile(patternString);
    Matcher matcher = pattern.matcher(source);

    if (matcher.find()) {
      text = matcher.group(0);
    }

    return text;
  }

  /**
   * Fetches each manifest item whose href contains ".css" and searches it case-sensitively:
   * "direction : rtl" matches, "direction: RTL" does not. A match only ever sets isRTL to true,
   * and a failed fetch yields "" with no match.
   */
  public void checkRTLInCSS() {
    for (int i = 0; i < this.manifest.size(); i++) {
      Item item = (Item)this.manifest.get(i);
      if (!item.href.contains(".css")) {
        continue;
      }
      String path = this.opfDir + "/" + item.href;
      String content = getStringFromURL(path);
      String pattern = "direction\\s*:\\s*rtl";
      String result = null;
      result = findFirstMatch(content, pattern);
      if (result == null) {
        return;
      }
      if (!result.isEmpty())
        this.isRTL = true;
    }
  }

  /**
   * Runs the full sequence, in which each step depends on paths or lists set by the one before.
   * Encryption errors are swallowed, while any other step's exception propagates, leaving parsed
   * false. Table-of-contents parsing is not part of this sequence.
   */
  public void parseXML(int port)
    throws Exception
  {
    try
    {
      checkBasicPaths(port);
      try {
        parseEncryption();
      } catch (Exception e) {
        e.printStackTrace();
      }
      parseContainer();
      loadDisplayOptions();
      parseOpf();
      // Needs the manifest and opfDir from parseOpf. It can only turn RTL on, never off.
      checkRTLInCSS();
      postReadyCallback();
      this.parsed = true;
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Same sequence as parseXML, but without the CSS direction scan or the ready callback. No
   * Handler is created, so this variant does not need a Looper thread.
   */
  public void parseCoreXML(int port)
    throws Exception
  {
    try
    {
      checkBasicPaths(port);

      try
      {
        parseEncryption();
      } catch (Exception e) {
        e.printStackTrace();
      }
      parseContainer();
      loadDisplayOptions();
      parseOpf();
      this.parsed = true;
    } catch (Exception e) {
      throw e;
    }
  }
}
