// Stand-in for the Yandex Metrica attribution SDK (an outside service): the SDK only checks that the class exists.
package com.yandex.metrica;

public class YandexMetrica {
}
