package jp.drarito.atrs.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.drarito.atrs.client.constants.AtrsClientParameterName;

/**
 * クライアント引数コンテナ
 */
public class AtrsClientParameter {
   /** 引数マップ */
   private final Map<AtrsClientParameterName, Object> parameterMap =
     new HashMap<AtrsClientParameterName, Object>();

   /**
    * コンストラクター
    */
   public AtrsClientParameter() {
     super();
   }

   /**
    * 引数を追加する
    *
    * @param key AtrsClientParameterName
    * @param value 値
    */
   public void put(AtrsClientParameterName key, Object value) {
     // A later put for the same name replaces the earlier value.
     this.parameterMap.put(key, value);
   }

   /**
    * 引数を取得する
    *
    * @param key AtrsClientParameterName
    * @return 値
    */
   public Object get(AtrsClientParameterName key) {
     // Returns null when the name was never put.
     return this.parameterMap.get(key);
   }

   /**
    * 引数名コレクションを取得する
    *
    * @return 引数名コレクション
    */
   public Set<AtrsClientParameterName> keySet() {
     // The returned set is a live view of the map, not a copy.
     return this.parameterMap.keySet();
   }
}
