// The binder interface that the keyboard app binds to get candidates and to teach or forget words.
package com.solmeria.plugin;

interface IDctService {
    List<String> GetData();
    void sendKeys(String keyStr);
    List<String> CandidateList(String fullText, String curCand, String preInput, int candNum, boolean composing);
    void addUsDb(String stWord, String sentence, int incom, int astWord);
    int delUsDb(String fullStr, String word);
}
