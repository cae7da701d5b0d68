/*
 * Instantiates a PayMethod by fully qualified class name through its accessible no-argument
 * constructor; a class that does not implement PayMethod fails with ClassCastException.
 */
package net.drarara.pay.method;

public class PayMethodFactory {

    public static PayMethod createPayMethod(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Class<?> cls = Class.forName(className);
        PayMethod method = (PayMethod) cls.newInstance();
        return method;
    }
}
