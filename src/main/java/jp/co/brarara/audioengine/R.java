package jp.co.brarara.audioengine;

/*!
    @internal
    @brief リソースIDクラ?
*/
public final class R {

    private R() {
    }
}
