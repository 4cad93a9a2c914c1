/*
 * Loads a locale-specific properties file from the class path into a string map and serves lookups
 * by key for the update dialog's texts. A lazily created singleton picks the file from the default
 * locale when it is built, and falls back to the en-GB file when the locale's file is absent.
 * reloadLanguageResource reads the file again only when the default locale now maps to a different
 * path.
 */
package com.sytadex.util.unionprotocol;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

public class InternationalUtil{
  /**
   * Stays null until a properties file has been read, and until then getValue returns null.
   */
  private HashMap<String, String> languageResourceHashMap;
  
  private String LANGUAGE_RESOURCE_ROOTPATH = "assets" + File.separator;
  private final String SUFFIX = ".properties";
  /**
   * 默认语言资源
   */
  private String DEFAULT_LANGUAGE_RESOURCE_PATH = LANGUAGE_RESOURCE_ROOTPATH + "language-en-GB.properties";
  
  /**
   * 当前使用的语言的语言文件名
   */
  private String mlanguageFilePath;
  
  private static InternationalUtil internationalUtil = null;

  /**
   * 获取实例
   * 
   * @return
   */
  public synchronized static InternationalUtil getInstance() {
      if (internationalUtil == null) {
    	  internationalUtil = new InternationalUtil();
      }
      return internationalUtil;
  }
  
  private InternationalUtil() {
	  String filePath = getLanguageResourceFilePathByLocale(Locale.getDefault());
	  mlanguageFilePath = filePath;
	  loadLanguageResource(filePath);
  }
  
  /**
   * 获取语言资源文件路径
   * 
   * @param locale
   * @return
   */
  private String getLanguageResourceFilePathByLocale(Locale locale) {
      StringBuffer result = new StringBuffer();
      if (locale == null) {
          result.append(DEFAULT_LANGUAGE_RESOURCE_PATH);
      } else {
          // language-en-GB.properties
          result.append(LANGUAGE_RESOURCE_ROOTPATH).append("language-");
          String language = String.format("%s-%s", locale.getLanguage(),
                  locale.getCountry());
          result.append(language);
          result.append(SUFFIX);

      }
      return result.toString();
  }
  
  private void loadLanguageResource(String filePath) {
      ClassLoader loader = InternationalUtil.class.getClassLoader();
      InputStream inputStream = loader.getResourceAsStream(filePath);
      if (inputStream == null) {
          // 如果找不到对应的语言资源，就读默认的语言资源，否则无法访问
    	  inputStream = loader.getResourceAsStream(DEFAULT_LANGUAGE_RESOURCE_PATH);
          if (inputStream == null) {
              // When neither file exists, the map is left as it was, so earlier texts stay in use.
              return;
          }
      }
      try {
    	  Properties properties = new Properties();
          properties.load(inputStream);
          // The map is replaced only after load succeeds, so a read failure keeps the old entries.
          languageResourceHashMap = new HashMap<String, String>();
          Set<Object> keySet = properties.keySet();
          for (Object key : keySet) {
              languageResourceHashMap.put((String) key, properties.getProperty((String) key));
          }
      } catch (IOException e) {
          System.out.println("装载资源文件出错~！");
      }catch(Exception e){
    	  System.out.println("装载资源异常出错~！");
      }finally {
    	  try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			System.out.println("装载国际化资源，关闭输入流时出错~！");
			e.printStackTrace();
		}
    	  inputStream = null;
      }
  }
  
  public String getValue(String key) {
      if (languageResourceHashMap == null) {
          return null;
      }
      return languageResourceHashMap.get(key);
  }
  /**
   * 重新根据当前系统语言设置加载资源文件
   */
  public void reloadLanguageResource(){
	  Locale locale = Locale.getDefault();
	  String filePath = getLanguageResourceFilePathByLocale(locale);
	  // The path is recorded before loading, even if that file then turns out to be missing.
	  if(mlanguageFilePath == null || !mlanguageFilePath.equals(filePath)){
		  mlanguageFilePath = filePath;
		  loadLanguageResource(filePath);
	  }
  }
}
