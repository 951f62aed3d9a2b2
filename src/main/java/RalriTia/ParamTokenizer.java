package RalriTia;

/// <summary>A simple parameter tokenizer. It works on strings in the "keyA=valueA, keyB=valueB, keyC"
/// format. After calling next() to fetch the next setting, you can get the key and value using the getKey()
/// and getValue() methods.</summary>
class ParamTokenizer
{
    ///<summary>Constructor.</summary>
    ///<param name="input">The input to be tokenized.</param>
    ParamTokenizer(String input)
    {
        _input = input;
        _pos = 0;
    }


    ///<summary>Get the next key-value pair.</summary>
    ///<returns>True if the next key-value pair are parsed. False if there are no more tokens.</returns>
    boolean next()
    {
        if (_pos >= _input.length())
            return false;

        // Get the comma or the equal sign
        int nextComma = _input.indexOf(',', _pos);
        if (-1 == nextComma)
            nextComma = _input.length();
        int nextEqualSign = _input.indexOf('=', _pos);

        // An '=' beyond the next comma belongs to a later token, so "a, b=1" first yields key "a"
        // with an empty value.
        if ((-1 == nextEqualSign) || (nextEqualSign >= nextComma))
        {
            // Just one value in the token
            _key = _input.substring(_pos, nextComma);
            _value = "";
        }
        else
        {
            // The token has the "key = value" format.
            _key = _input.substring(_pos, nextEqualSign);
            _value = _input.substring(nextEqualSign + 1, nextComma);
        }

        // Moves past the comma. At the end _pos becomes length + 1, so the next call returns
        // false. A trailing comma adds no empty token.
        _pos = nextComma + 1;
        return true;
    }


    ///<summary>Get the current key.</summary>
    ///<returns>The current key.</returns>
    String getKey()
    {
        return _key;
    }


    ///<summary>Get the current value.</summary>
    ///<returns>The current value.</returns>
    String getValue()
    {
        return _value;
    }


    private String _input;
    private String _key;
    private String _value;
    private int _pos;
}
