package jp.co.brarara.supree;

/**
 * アプリで利用するR.java
 * インスタンス化できないようコンストラクタはprivateとしている。
 */
final public class R
{
    private R()
    {
    }
}
