package jp.drarito.atrs.common;

import java.util.HashMap;
import java.util.List;

import jp.drarito.atrs.common.file.dto.AtrsDtoPropertyDef;
import jp.drarito.atrs.common.text.AtrsStringDefinition;

import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

/**
 * 口振共通設定ユーティリティ
 */
public class AtrsSettingUtil {
    /** S2コンテナ保持用インスタンス */
    private static S2Container container = null;

    /**
     * S2Containerを設定する。
     * 
     * <pre>
     * 設定されない場合はSingletonS2ContainerFactoryのコンテナを使用する。
     * </pre>
     * 
     * @param container S2Container
     */
    public static void setS2Container(S2Container container) {
        // Passing null brings back the fallback to the SingletonS2ContainerFactory container.
        AtrsSettingUtil.container = container;
    }

    /**
     * コンテナからオブジェクトを取得する
     * 
     * @param key コンテナのオブジェクト キー
     * @return 設定値
     */
    public static <T> T getComponent(Object key) {
        // The container is chosen on every call, so a container set later takes effect for all
        // later lookups.
        S2Container myContainer = (container == null ? SingletonS2ContainerFactory.getContainer() : container);
        // The unchecked cast is not checked here. A component of the wrong type fails with
        // ClassCastException where the caller uses the result.
        return (T) myContainer.getComponent(key);
    }

    /**
     * コンテナからSetting値を取得する
     * 
     * @param settingName コンテナのオブジェクト キー
     * @param key 設定項目名
     * @return 設定値
     */
    @SuppressWarnings("unchecked")
    public static String getSetting(String settingName, String key) {
        // The component must be a HashMap or a subclass of it; any other Map implementation fails
        // this cast.
        HashMap<String, String> settingMap = (HashMap<String, String>) getComponent(settingName);
        // A key missing from the map gives null, not an error.
        return settingMap.get(key);
    }

    /**
     * コンテナからList<AtrsDtoPropertyDef>のSetting値を取得する
     * 
     * @param settingName コンテナのオブジェクト キー
     * @return 設定値
     */
    @SuppressWarnings("unchecked")
    public static List<AtrsDtoPropertyDef> getDtoPropertyDefSetting(String settingName) {
        // Only the List type is checked at runtime. A wrong element type shows up when the
        // elements are read.
        return (List<AtrsDtoPropertyDef>) getComponent(settingName);
    }

    /**
     * コンテナからList<AtrsStringDefinition>のSetting値を取得する
     * 
     * @param settingName コンテナのオブジェクト キー
     * @return 設定値
     */
    @SuppressWarnings("unchecked")
    public static List<AtrsStringDefinition> getStringDefinitionSetting(String settingName) {
        return (List<AtrsStringDefinition>) getComponent(settingName);
    }

}
