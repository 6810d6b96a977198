/*
 * Persists the account registry and some LayoutManage state as XML and reads it back. save writes
 * a Root holding AccountS with one accountItem per entry, then a ServerInfo element and a Tab
 * element. load parses that same shape, adds each item to AccountInfos and pushes the server time
 * and the tab values into LayoutManage. saveXml writes the file under the app's data folder, so
 * sPackageName must be set before it runs.
 */
package com.mimeVel.logic;

import android.util.Xml;

import com.mimeVel.main.LayoutManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class DomXmlParse {
	
	  /**
	   * Used only to build the save path in saveXml; if it is still null, the path contains the
	   * text "null".
	   */
	  public static String sPackageName;
	
	  //这个方法的作用：从传过来的InputStream中读取账号项、服务器时间和标签页信息，账号项加入AccountInfos
	  public static  void  load(InputStream is) throws Exception{
		//1.获得DOM解析器的工厂实例
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		//不展开实体引用
		factory.setExpandEntityReferences(false);
		//2.从DOM工厂中获得DOM解析器
		DocumentBuilder builder=factory.newDocumentBuilder();
		//3.解析输入流得到xml文档
		Document document=builder.parse(is);
		Element root=document.getDocumentElement();
		// The root's first child is taken as the account list, which is AccountS in the order save
		// writes it, and each of its children is read as an accountItem.
		Node node = root.getFirstChild();
		NodeList nodes=node.getChildNodes();
		if(null!=nodes){
			for(int i=0;i<nodes.getLength();i++){
				Element element=(Element) nodes.item(i);// accountItem节点
				AccountItem p = new AccountItem();
				// A missing attribute comes back as an empty string, and parseInt on that further
				// down throws, ending the load with the items added so far kept.
				String value = element.getAttribute("accountName");
				p.setAccountName(value);
				
				value = element.getAttribute("bindTime");
				p.setBindTime(value);
				
				value = element.getAttribute("bindPhone");
				p.setBindPhone(value);
				
				value = element.getAttribute("key");
				p.setKey(value);
				
				value = element.getAttribute("icon");
				int result = Integer.parseInt(value);
				p.setIcon(result);
				
				value = element.getAttribute("DBID");
				result = Integer.parseInt(value);
				p.setDBID(result);
			
				// An item whose name is already registered replaces the earlier one.
				AccountInfos.addAccountItem(p);
	
			}
			
			
			nodes=root.getElementsByTagName("ServerInfo");
			// Returning here also skips reading Tab, so both elements must be present for the tab
			// state to load.
			if(null==nodes || nodes.getLength()==0)
				return;
			
			for(int i=0;i<nodes.getLength();i++){
				Element element=(Element) nodes.item(i);// ServerInfo节点
				
				String  value = element.getAttribute("ServerTime");
				int  serverTime = Integer.parseInt(value);
				value = element.getAttribute("TimeDiff");
				int   TimeDiff = Integer.parseInt(value);
				// With several ServerInfo elements, each call overwrites the last, so the final
				// one wins.
				LayoutManage.setServerTime(serverTime, TimeDiff);
			}
			
			nodes=root.getElementsByTagName("Tab");
			if(null==nodes || nodes.getLength()==0)
				return;
			
			for(int i=0;i<nodes.getLength();i++){
				Element element=(Element) nodes.item(i);// Tab节点
				
				String  value = element.getAttribute("TabIndex");
				int  Tabindex = Integer.parseInt(value);
				// As with ServerInfo, the last Tab element sets the values that remain.
				LayoutManage.setLastTabActivity(Tabindex);
				LayoutManage.OpVerCodeAccount = element.getAttribute("VerCodeAccount");
			}
			
			return;
		}
	}
	
	//返回节点下指定名称子节点的文本值
	public  String getAttrText(Element element,String name){
		NodeList nodes=element.getChildNodes();
		for(int i=0;i<nodes.getLength();i++){
			Node node=nodes.item(i);
			if(node.getNodeName().equals(name)){
				return node.getTextContent();
			}
		}
		return null;
	}
	
	 public static void save(Collection<AccountItem> accounts, OutputStream outStream)
	 		throws Exception, IllegalStateException, IOException {
		// 得到一个xml序列化器
		XmlSerializer serializer = Xml.newSerializer();
		// 指定要将序列化的数据输出到哪里
		serializer.setOutput(outStream, "UTF-8");
		// 开始xml文档
		serializer.startDocument("UTF-8", true);

		serializer.startTag(null, "Root");
		serializer.startTag(null, "AccountS");
		
		// Items are written in the collection's iteration order, which for the registry's HashMap
		// values has no set order.
		for (AccountItem account : accounts) {
			// 序列化开始accountItem标签
			serializer.startTag(null, "accountItem");
			// 序列化accountItem标签下的属性
			serializer.attribute(null, "accountName", account.getAccountName());
			serializer.attribute(null, "bindTime",  account.getBindTime());
			serializer.attribute(null, "bindPhone",  account.getBindPhone());
			serializer.attribute(null, "key", account.getKey());
			serializer.attribute(null, "icon", Integer.toString(account.getIcon()));
			serializer.attribute(null, "DBID", Integer.toString(account.getDBID()));

			serializer.endTag(null, "accountItem");
		}
		serializer.endTag(null, "AccountS");
		
		serializer.startTag(null, "ServerInfo");
		// 序列化ServerInfo标签下的属性
		serializer.attribute(null, "ServerTime",  Integer.toString((int)LayoutManage.serverTime));
		serializer.attribute(null, "TimeDiff",  Integer.toString((int) LayoutManage.timeDiff));
		serializer.endTag(null, "ServerInfo");
		
		serializer.startTag(null, "Tab");
		// 序列化Tab标签下的属性
		serializer.attribute(null, "TabIndex",  Integer.toString(LayoutManage.getLastTabActivityValues()));
		serializer.attribute(null, "VerCodeAccount",  LayoutManage.OpVerCodeAccount);
		serializer.endTag(null, "Tab");
		
		
		serializer.endTag(null, "Root");

		serializer.endDocument();
		// 将序列化好的数据刷新到输出流中去
		outStream.flush();
		// The stream is closed here as well; closing it again in saveXml's try block does nothing
		// more for a FileOutputStream.
		outStream.close();
    }

	public static void saveXml()
	{
		try{
				String  fileName = "/data/data/" + sPackageName + "/"+ "mmxml.xml";				
				
				// Written to a side file, closed however the save ends, which replaces mmxml.xml
				// only once it is complete, so a failed save leaves the last one whole.
				File  fil = new File(fileName + ".tmp");
				try (FileOutputStream fos = new FileOutputStream(fil)) {
					save(AccountInfos.GetItemList(), fos);
				}
				fil.renameTo(new File(fileName));
		}
		catch(Exception e)
		{
			// Any failure is only printed, and the caller is not told the save did not happen.
			e.printStackTrace();
		}  
	}
	
	
}
