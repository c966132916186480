/*
 * Entry point for the batch client. It takes the first argument as a component name, looks that
 * client up in the Seasar2 singleton container, and passes the remaining arguments to its
 * execLogic. The process then exits with status 0 when the result is SUCCESS and 9 otherwise.
 */
package jp.drarito.atrs.client;

import ch.qos.logback.classic.Level;

import jp.drarito.atrs.common.AtrsLog;
import jp.drarito.atrs.common.AtrsMessageUtil;
import jp.drarito.atrs.common.AtrsResultCode;

import org.apache.commons.lang.ArrayUtils;
import org.seasar.framework.container.ComponentNotFoundRuntimeException;
import org.seasar.framework.container.SingletonS2Container;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

/**
 * 事業者向け自動審査サービスクライアントバッチ
 */
public class AtrsClientBatch {

  /**
   * コンストラクター
   */
  public AtrsClientBatch() {
    super();
  }

  /**
   * バッチクライアントのメイン関数
   *
   * @param args String[]
   */
  public static void main(String[] args) {
    // exit calls System.exit, so no argument means the method never gets past here.
    if (ArrayUtils.isEmpty(args)) {
      AtrsResultCode resultCode = AtrsResultCode.CLIENT_NO_COMMAND_NAME_ERROR;
      AtrsLog.logInfo(Level.ERROR, AtrsMessageUtil.getMessage(resultCode));
      AtrsClientBatch.exit(resultCode);
    }
    // The container must be initialised before any component lookup.
    SingletonS2ContainerFactory.init();
    /** 実行クライアント */
    AtrsClient client = null;
    try {
      // An unknown name exits with the same code as a missing command name.
      client = SingletonS2Container.<AtrsClient>getComponent(args[0]);
    } catch (ComponentNotFoundRuntimeException e) {
      AtrsLog.logInfo(Level.ERROR, e);
      AtrsClientBatch.exit(AtrsResultCode.CLIENT_NO_COMMAND_NAME_ERROR);
    }
    // 引数
    String[] execArgs = new String[args.length - 1];
    // Drops the command name, for example ["cmd","-a","b"] becomes ["-a","b"].
    System.arraycopy(args, 1, execArgs, 0, execArgs.length);
    // 実行
    AtrsResultCode result = client.execLogic(execArgs);
    // DIの終了
    SingletonS2ContainerFactory.destroy();
    // バッチの終了
    AtrsClientBatch.exit(result);
  }

  /**
   * 終了関数
   *
   * @param result AtrsResultCode
   */
  private static void exit(AtrsResultCode result) {
    AtrsLog.logInfo(
      Level.INFO,
      String.format("End Of Batch : %s.", result.getResultCode())
    );
    // Every non-SUCCESS code maps to the single status 9.
    System.exit(result == AtrsResultCode.SUCCESS ? 0 : 9);
  }
}
