package RalriTia;

/// <summary>ExpressionParser is an internal utility class that parses string expressions
/// and evaluate the results.</summary>
class ExpressionParser
{
    ///<summary>Constructor.</summary>
    ///<param name="expression">The expression to be parsed.</param>
    ///<param name="pos">The position of the expression characters to be parsed.</param>
    ///<param name="end">The end of the expression.</param>
    ExpressionParser(String expression, int pos, int end)
    {
        _expression = expression;
        _pos = pos;
        _end = end;
    }


    ///<summary>Evaluate the expression and get the result.</summary>
    ///<returns>The result of the expression.</returns>
    double evaluate()
    {
        // Add and subtract bind loosest. *, /, % and ^ share one level and are applied left to
        // right, so "2*3^2" gives (2*3)^2 = 36.
        return parseAddSub();
    }


    //
    // Evaluate an add/subtract expression
    //
    private double parseAddSub()
    {
        // Each parseMulDiv call starts by reading the next token, so the operator held in
        // _currentChar is consumed there.
        double result = parseMulDiv();
        while ((_currentChar == '+') || (_currentChar == '-'))
        {
            if (_currentChar == '+')
                result += parseMulDiv();
            else
                result -= parseMulDiv();
        }

        return result;
    }


    //
    // Evaluate a multiply/divide expression
    //
    private double parseMulDiv()
    {
        double result = parseUnary();
        while ((_currentChar != '\0') && ("*/^%".indexOf(_currentChar) != -1))
        {
            switch (_currentChar)
            {
            case '*':
                result *= parseUnary();
                break;
            case '/':
                {
                    double operand = parseUnary();
                    if (operand == 0)
                    {
                        // Division by zero gives 1 for 0/0 and plus or minus 1.79E308 otherwise,
                        // never Infinity or NaN.
                        result = (result == 0) ? 1 : ((result > 0) ? 1.79E308 : -1.79E308);
                    }
                    else
                        result /= operand;
                    break;
                }
            case '%':
                result %= parseUnary();
                break;
            default: //case '^'
                result = Math.pow(result, parseUnary());
                break;
            }
        }

        return result;
    }


    //
    // Evaluate a unary expression
    //
    private double parseUnary()
    {
        // The next token
        nextToken();

        // Is it a unary plus or minus?
        boolean isNegative = false;
        // A sign is unary only when no term comes before it, e.g. "-3" reads as an empty token
        // followed by '-'.
        if ((_token.length() == 0) && (('-' == _currentChar) || ('+' == _currentChar)))
        {
            isNegative = ('-' == _currentChar);
            nextToken();
        }

        double result = parseAtom();
        return isNegative ? -result : result;
    }


    //
    // Evaluate an atom
    //
    private double parseAtom()
    {
        // An empty term that is not '(' counts as 0, so an empty expression evaluates to 0.
        if (_token.length() == 0)
        {
            // Expected a term
            if ('(' != _currentChar)
                return 0;

            // This is a sub expression
            double result = parseAddSub();
            // After the sub expression, _currentChar is ')'. This reads past it to the operator
            // that follows, e.g. the '*' in "(1+2)*3".
            nextToken();
            return result;
        }
        else
        {
            // This is a term, return a constant
            return ChartUtil.parseNumber(_token);
        }
    }


    //
    // Read the next token
    //
    private void nextToken()
    {
        // Automatically skip spaces
        _token = "";
        // '\0' marks the end of input and stops both operator loops.
        _currentChar = '\0';
        if (_pos != -1)
            _pos = ChartUtil.skipSpaces(_expression, _pos);
        if ((_pos == -1) || (_pos >= _end))
            return;

        // Recognizes operators
        int tokenEnd = ChartUtil.indexOfAny(_expression, _pos, "+-*/%^()");
        // An operator right at the position becomes _currentChar with an empty token.
        if (tokenEnd == _pos)
        {
            _currentChar = _expression.charAt(_pos++);
            return;
        }

        // Recognizes atom
        if ((tokenEnd == -1) || (tokenEnd >= _end))
            tokenEnd = _end;
        // A term and the operator after it are read together. The term is trimmed, and _pos moves
        // past the operator.
        _token = _expression.substring(_pos, tokenEnd).trim();
        _currentChar = (tokenEnd < _end) ? _expression.charAt(tokenEnd) : '\0';
        _pos = tokenEnd + ((tokenEnd < _end) ? 1 : 0);
    }


    private String _expression;
    private int _pos;
    private int _end;
    private String _token;
    char _currentChar;
}
