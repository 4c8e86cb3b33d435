package com.torvovel.lib.intro;

/**
 * Stand-in for the intro library's end page: the page that closes the intro.
 */
public class IntroEndPage extends IntroPage {
}
