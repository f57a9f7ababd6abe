/*
 * Loads a tag hierarchy from the raw tags XML resource into memory and answers lookups on it. init
 * parses the file with SAX, builds a tree of BaseTag nodes that mirrors the XML nesting, and
 * indexes type, group and attribute elements by their id attribute in three maps. getGroupTags
 * returns the children of a type tag, and getAttrTags returns the children of a group tag, so the
 * nesting in the XML decides what each one returns. The static helpers turn a caller's map of
 * selected tags either into a comma list of ids for queries or into a list of names for display.
 */
package app.bellatro.cn.services.tag;

import app.bellatro.cn.R;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.services.model.entity.BaseTag;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.hm.aloha.framework.util.LogUtil;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TagHelper {

    /**
     * Lazily created singleton; getInstance creates it under the class lock, so concurrent first
     * calls get one instance.
     */
    private static TagHelper instance;
    /**
     * Set when the BellatroTags element is read during init.
     */
    private BaseTag root;

    /**
     * Keyed by the id attribute as a string; the maps stay empty until init runs, so lookups
     * before that return null.
     */
    private HashMap<String, BaseTag> typeTags = new HashMap<String, BaseTag>();
    private HashMap<String, BaseTag> groupTags = new HashMap<String, BaseTag>();
    private HashMap<String, BaseTag> attrTags = new HashMap<String, BaseTag>();

    private TagHelper() {}

    public static TagHelper getInstance() {
        synchronized (TagHelper.class) {
            if (instance == null) {
                instance = new TagHelper();
            }
        }
        return instance;
    }

    /**
     * join the ids of the selected tags with commas<br>
     * 
     * @param s
     * @return String
     */
    public static String transTagsToQueryParams(HashMap<String, BaseTag> s) {
        String ret = "";
        // A null or empty map gives an empty string.
        if (s != null && s.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Iterator<Map.Entry<String, BaseTag>> iter = s.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, BaseTag> entry = iter.next();

                // The map keys are used as the ids, and their order follows HashMap iteration, not
                // the order in which tags were selected.
                sb.append(entry.getKey());
                sb.append(",");
            }
            // Drops the trailing comma: keys "3" and "7" build "3,7," and end as "3,7" (or "7,3",
            // depending on iteration order).
            sb.setLength(sb.length() - 1);
            ret = sb.toString();
        }

        return ret;
    }

    /**
     * get string from select tags<br>
     * 
     * @param s
     * @return String
     */
    public static String transTagsToShowString(HashMap<String, BaseTag> s) {
        String ret = "";
        if (s != null && s.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Iterator<Map.Entry<String, BaseTag>> iter = s.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, BaseTag> entry = iter.next();

                // Names are joined with a full-width comma, which is a single character, so the
                // setLength below removes exactly the last separator.
                sb.append(entry.getValue().name);
                sb.append("，");
            }
            sb.setLength(sb.length() - 1);
            ret = sb.toString();
        }

        return ret;
    }

    public BaseTag getTypeTag(int id) {
        // Ids are stored as strings, so the int is converted to text first: 4 looks up "4".
        return typeTags != null ? typeTags.get(id + "") : null;
    }

    public List<BaseTag> getGroupTags(int id) {
        BaseTag tmp;
        // Returns the node's own child list rather than a copy, so a caller that changes it
        // changes the loaded tree; returns null for an unknown type id.
        if (typeTags != null && (tmp = typeTags.get(id + "")) != null) {
            return tmp.childs;
        } else {
            return null;
        }
    }

    public List<BaseTag> getAttrTags(int id) {
        BaseTag tmp;
        if (groupTags != null && (tmp = groupTags.get(id + "")) != null) {
            return tmp.childs;
        } else {
            return null;
        }
    }

    public static final int TYPE_TAG_PURCHASE_PUBLISH_ID = 4;

    /**
     * Element names are compared with qName in startElement, ignoring case.
     */
    private static final String MYTIMTAGS = "BellatroTags";
    private static final String TYPETAG = "TypeTag";
    private static final String GROUPTAG = "GroupTag";
    private static final String ATTRTAG = "AttrTag";

    public void init() {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();

            // parse xml
            InputStream inputStream = BellatroApp.getInstance().getResources().openRawResource(R.raw.tags);
            try {
            parser.parse(inputStream, new DefaultHandler() {
                // Holds the chain of elements currently open; its top is the parent of the next
                // element to start.
                Stack<BaseTag> stack;

                @Override
                public void startDocument() throws SAXException {
                    // A new stack is created for each document, so every parse starts with no open
                    // parent.
                    stack = new Stack<BaseTag>();
                }

                @Override
                public void startElement(java.lang.String uri, java.lang.String localName, java.lang.String qName,
                                         Attributes attributes) throws SAXException {
                    String id = attributes.getValue("id");
                    String name = attributes.getValue("name");

                    BaseTag tag = new BaseTag(id, name);

                    // Every element becomes a BaseTag, but only these four names are indexed; a
                    // repeated id within the same map replaces the earlier tag.
                    if (MYTIMTAGS.equalsIgnoreCase(qName)) {
                        root = tag;
                    } else if (TYPETAG.equalsIgnoreCase(qName)) {
                        typeTags.put(id, tag);
                    } else if (GROUPTAG.equalsIgnoreCase(qName)) {
                        groupTags.put(id, tag);
                    } else if (ATTRTAG.equalsIgnoreCase(qName)) {
                        attrTags.put(id, tag);
                    }

                    // The first element has no parent and is left unattached; each later element
                    // is linked both ways to the element that encloses it.
                    if (!stack.empty()) {
                        BaseTag parent = stack.peek();
                        parent.addTag(tag);
                        tag.parent = parent;
                    }

                    // Every element is pushed, whether its name is known or not, so the pop in
                    // endElement always matches a push.
                    stack.push(tag);
                }

                @Override
                public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) throws SAXException {
                    stack.pop();
                }

            });
            } finally {
                // The raw resource stream is closed whether or not parsing succeeds.
                inputStream.close();
            }

        } catch (Exception e) {}
        LogUtil.i("", "");
    }

}
