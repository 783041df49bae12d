/*
 * Tags which clip is playing; toValue and valueOf convert through the ordinal, so declaration
 * order matters.
 */
package jp.co.brarara.callcontroller;

enum AudioPlaying {
    NoPlaying,
    AnsweringAttendentPlaying,
    AnsweringEndPlaying,
    OnCallPlaying;

    static AudioPlaying valueOf(int value) {
        return values()[value];
    }

    int toValue() {
        return ordinal();
    }
}
