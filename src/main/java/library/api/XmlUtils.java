package library.api;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import library.Nat;

/**
 * Writing a posted document and reading a reply into XmlNode, both with StAX in UTF-8.
 */
public final class XmlUtils{

    private XmlUtils(){
    }

    public static XMLStreamWriter xmlStart(OutputStream os) throws Exception{
        XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(os, "UTF-8");
        xml.writeStartDocument("UTF-8", "1.0");
        return xml;
    }

    /**
     * Closes any open elements, ends the document and flushes it into the stream. The stream itself
     * stays open.
     */
    public static void xmlEnd(XMLStreamWriter xml) throws Exception{
        xml.writeEndDocument();
        xml.flush();
        xml.close();
    }

    /**
     * Reads the whole document; the root element is returned. External entities and DTDs are
     * refused.
     */
    public static XmlNode parse(InputStream is) throws Exception{
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
        XMLStreamReader reader = factory.createXMLStreamReader(is);
        try{
            Deque<XmlNode> stack = new ArrayDeque<>();
            XmlNode root = null;
            while (reader.hasNext()){
                int event = reader.next();
                if (event == XMLStreamConstants.START_ELEMENT){
                    XmlNode node = new XmlNode(reader.getLocalName());
                    if (stack.isEmpty()){
                        root = node;
                    } else {
                        stack.peek().addChild(node);
                    }
                    stack.push(node);
                } else if (event == XMLStreamConstants.END_ELEMENT){
                    stack.pop();
                } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA){
                    if (!stack.isEmpty()){ stack.peek().appendText(reader.getText()); }
                }
            }
            if (root == null){
                throw new Exception(Nat.x("Odpoveď neobsahuje XML dokument"));
            }
            return root;
        }finally{
            reader.close();
        }
    }

}
